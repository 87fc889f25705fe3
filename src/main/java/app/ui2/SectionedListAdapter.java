/*
 * Flattens a subclass's sections and rows into one list for a ListView, and puts a header row
 * before each section that has a title. getCount builds the flat items list and caches its size.
 * getItem, getItemViewType, getView and isEnabled index that list, so they depend on getCount
 * having run since the last reset. notifyDataSetChanged clears the cache so the next getCount
 * rebuilds from the abstract section callbacks. Headers are drawn here from a fixed layout; every
 * other row goes to getRowView with its Item.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import theme.ThemeColors;

/**
 * セクションヘッダ付きリスト アダプタ
 * 
 */
public abstract class SectionedListAdapter extends BaseAdapter {

  /** LayoutInflater インスタンス */
  public final LayoutInflater inflater;
  
  /** キャッシュされたアイテム数 */
  public int cachedCount = -1;
  
  /** セクション タイトルが無い状態 */
  public static final int NO_SECTION = -1;
  
  /** アイテム */
  public ArrayList<Item> items;
  
  /**
   * コンストラクタ
   * @param context Context
   */
  public SectionedListAdapter(final Context context) {
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  /**
   * セクションの数を取得する。
   * @return セクション数
   */
  public abstract int getSectionCount();
  
  /**
   * セクションタイトルを取得する。
   * @param section セクション番号 (0 以上)
   * @return セクションタイトル (セクションタイトルが無い場合は、null を返す)
   */
  public abstract String getSectionTitle(int section);
  
  /**
   * 指定したセクションの行数を取得する。セクションタイトル自体は行数に含まれない。
   * @param section セクション番号 (0 以上)
   * @return セクションに含まれる項目数
   */
  public abstract int getRowCount(int section);
  
  /**
   * 行のビュー タイプを取得する。セクション ヘッダについては、呼ばれない。
   * @param item 項目情報
   * @return 行のビュー タイプ (0 以上で {@link #getViewTypeCount()} - 1 以下)
   */
  public abstract int getRowViewType(Item item);
  
  /**
   * 行のビューを取得する。セクション ヘッダについては、呼ばれない。
   * @param item 項目情報
   * @param convertView 再利用するビュー
   * @param parent 親ビュー
   * @return ビュー
   */
  public abstract View getRowView(Item item, View convertView, ViewGroup parent);

  @Override
  public abstract int getViewTypeCount();
  
  /**
   * アイテム情報を取得する
   * @param position インデックス
   * @return アイテム情報
   */
  public final Item getItemAt(int position) {
    // Returns null instead of throwing when the list has not been built yet or the position is at
    // or past its end; a negative position still reaches items.get.
    if(items != null && items.size() > position) {
      return items.get(position);
    }
    else {
      return null;
    }
  }
  
  /**
   * 指定位置の行が有効かどうかを判定する
   * @param item 項目情報
   * @return 行が有効な場合は、true
   */
  public boolean isRowEnabled(Item item) {
    return true;
  }
  
  @Override
  public final int getCount() {
    // A negative cachedCount marks the flat list as stale, so it is rebuilt; otherwise the cached
    // size is returned without calling the section callbacks again.
    if(cachedCount < 0) {
      cachedCount = 0;
      items = new ArrayList<Item>();
      int sectionCount = getSectionCount();
      // Example: section 0 titled with 2 rows and section 1 untitled with 1 row give 4 items:
      // header (0,-1), rows (0,0) and (0,1), then row (1,0) with no header.
      for(int i=0; i<sectionCount; i++) {
        if(getSectionTitle(i) != null) {
          cachedCount++;
          Item item = new Item();
          item.sectionIndex = i;
          // Only headers carry rowIndex NO_SECTION, which is what isSectionHeader tests.
          item.rowIndex = NO_SECTION;
          items.add(item);
        }
        int rowCount = getRowCount(i);
        cachedCount += rowCount;
        for(int j=0; j<rowCount; j++) {
          Item item = new Item();
          item.sectionIndex = i;
          item.rowIndex = j;
          items.add(item);
        }
      }
    }
    return cachedCount;
  }
  
  @Override
  public final Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final int getItemViewType(int position) {
    Item item = items.get(position);
    if (item.isSectionHeader()) {
      // Headers report -1, the value ListView treats as a type left out of view recycling, so it
      // stays outside the 0 to getViewTypeCount()-1 range the rows must use.
      return NO_SECTION;
    }
    else {
      return getRowViewType(item);
    }
  }

  @Override
  @SuppressLint("InflateParams")
  public final View getView(int position, View convertView, ViewGroup parent) {
    Item item = items.get(position);
    if (item.isSectionHeader()) {
      if(convertView == null) {
        // The background colour is set only when a new header view is inflated, while the title
        // text and its colour are set on every call.
        convertView = inflater.inflate(R.layout.row_section_header, null);
        convertView.setBackgroundColor(CLApplication.getColorHelper().getHeaderColor());
      }

      // セクション ヘッダ
      TextView tvTitle = (TextView)convertView.findViewById(R.id.titleTextView);
      tvTitle.setText(getSectionTitle(item.sectionIndex));
      ThemeColors theme = CLApplication.getColorHelper();
      tvTitle.setTextColor(theme.getSectionTextColor().intValue());
    }
    else {
      convertView = getRowView(item, convertView, parent);
    }
    return convertView;
  }
  
  @Override
  public final boolean isEnabled(int position) {
    Item item = items.get(position);
    if (item.isSectionHeader()) {
      // Section headers can never be clicked or selected.
      return false;
    }
    else {
      item = getItemAt(position);
      return isRowEnabled(item);
    }
  }
  
  @Override
  public final void notifyDataSetChanged() {
    // The cache is cleared before notifying, so the ListView's next getCount call rebuilds items
    // from the current section data.
    cachedCount = -1;
    super.notifyDataSetChanged();
  }
  
  public class Item {
    
    /** セクション番号 */
    public int sectionIndex;

    /** 項目番号、セクション要素の場合は、{@link #NO_SECTION} となる */
    public int rowIndex;
    
    public boolean isSectionHeader() {
      return rowIndex == NO_SECTION;
    }
    
  }
}
