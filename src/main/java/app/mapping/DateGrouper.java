/*
 * Groups objects by the month of a Date field read by reflection, and sorts them by that field.
 * groupByMonth walks the list once, opening a group whenever year or month changes and reusing the
 * group of a month seen before. Keys are the first instant of each month in the default time zone,
 * ordered newest first for SORT_DESC and oldest first for any other value. sortByDate sorts the
 * list in place, and groupByMonthSorted runs it before grouping, so records inside each group
 * follow that date order too.
 */
package app.mapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

public class DateGrouper {

    /**
     * 日付の並び順 新しいものから
     */
    static public final int SORT_DESC = 0 ;

    /**
     * 日付の並び順
     * 古いものから
     */
    static public final int SORT_ASC = 1 ;

    /**
     * 指定したクラスの日付のフィールドでデータを月ごとにまとめる
     * @param data 対象データ
     * @param target データのクラス
     * @param field 日付のフィールド名
     * @param sort 月の並び順
     * @return 月の初日をキーにしたマップ
     */
    public static TreeMap<Date, ArrayList<Object>> groupByMonth(
            ArrayList<?> data,
            Class<?> target,
            String field, int sort){

        // 集計用のマップを作成する
        Comparator<Date> compare = (sort == SORT_DESC) ?
                // 新しいものから
                new Comparator<Date>() {
                    // Comparing getTime values keeps two keys for the same instant equal, so the
                    // TreeMap holds one group per month start.
                    public int compare(Date r1, Date r2) {
                        long d1 = r1.getTime();
                        long d2 = r2.getTime();
                        if(d1 == d2) return 0;
                        return (d1 > d2) ? -1 : 1;
                    }
                }
                :
                // 古いものから
                new Comparator<Date>() {
                    public int compare(Date r1, Date r2) {
                        long d1 = r1.getTime();
                        long d2 = r2.getTime();
                        if(d1 == d2) return 0;
                        return (d1 < d2) ? -1 : 1;
                    }
                };
        TreeMap<Date, ArrayList<Object>> result = new TreeMap<Date, ArrayList<Object>>(compare);
        // 指定したフィールドを取得する
        Field f = null;
        try {
            // Only fields declared on target itself are found; an inherited or missing field
            // returns an empty map.
            f = target.getDeclaredField(field);
        } catch (NoSuchFieldException e1) {
            return result;
        }

        // 結果を月ごとにまとめる
        ArrayList<Object> current = null;
        // -1 never matches a real year or month, so the first readable record always opens a
        // group.
        int year  = -1;
        int month = -1;
        Calendar c = Calendar.getInstance();
        Iterator<?> it = data.iterator();
        while(it.hasNext()){
            Object record = it.next();

            try {
                // 日付を取得する
                Date d = (Date)f.get(record);
                // A null date, a non-Date field or a field reflection may not read throws here,
                // and the catch below skips the record.
                c.setTime(d);

                // 月単位でグループを作る
                if(year != c.get(Calendar.YEAR) || month != c.get(Calendar.MONTH)) {
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);

                    // clear then set leaves only year, month and day 1, so a record at 15:00 on
                    // the 17th is keyed under midnight of day 1 of its month.
                    c.clear();
                    c.set(year, month, 1);
                    // 月ごとにまとめる: a month met again after another one goes on in its group.
                    current = result.get(c.getTime());
                    if (current == null) {
                        // 新しい月のエリアを作る
                        current = new ArrayList<Object>();
                        result.put(c.getTime(), current);
                    }
                }
                // グループに追加する
                current.add(record);
            }
            catch(Exception e){
                // ignore
            }
        }

        return result;
    }

    /**
     * データを日付順に並べてから月ごとにまとめる
     * @param data 対象データ
     * @param target データのクラス
     * @param field 日付のフィールド名
     * @param groupSort 月の並び順
     * @param sort データの並び順
     * @return 月の初日をキーにしたマップ
     */
    public static TreeMap<Date, ArrayList<Object>> groupByMonthSorted(
            ArrayList<?> data,
            final Class<?> target,
            String field, int groupSort, int sort){

        // データを日付順で並べる
        sortByDate(data, target, field, sort);

        return groupByMonth(data, target, field, groupSort);
    }

    /**
     * 指定したクラスの指定したフィールドの日付順で、データをソートする
     * @param data 対象データ
     * @param target データのクラス
     * @param field 日付のフィールド名
     * @param sort 並び順
     */
    public static void sortByDate(
            ArrayList<?> data,
            final Class<?> target,
            String field, int sort){
        final java.lang.reflect.Field f;

        try {
            // A missing field returns at once and leaves the list unsorted.
            f = target.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            return;
        }

        // データを日付順で並べる
        Collections.sort(data, (sort == SORT_DESC) ? new Comparator<Object>() {
            // 新しい順に並べる
            @Override
            public int compare(Object r1, Object r2) {
                Date date1;
                Date date2;
                try {
                    // If either value cannot be read the two records compare equal and, as
                    // Collections.sort is stable, keep their relative order.
                    date1 = (Date)f.get(r1);
                    date2 = (Date)f.get(r2);
                }
                // 失敗
                catch (Exception e) {
                    return 0;
                }
                // 日付を比較する; a record with no date counts as the oldest.
                long d1 = date1 == null ? Long.MIN_VALUE : date1.getTime();
                long d2 = date2 == null ? Long.MIN_VALUE : date2.getTime();
                if(d1 == d2) {
                    return 0;
                }
                else if(d1 > d2) {
                    // The larger time sorts first, giving newest-first order.
                    return -1;
                }
                else {
                    return 1;
                }
            }
        }
                // 古い順に並べる
                : new Comparator<Object>() {

                    @Override
                    public int compare(Object r1, Object r2) {
                        Date date1;
                        Date date2;
                        try {
                            date1 = (Date)f.get(r1);
                            date2 = (Date)f.get(r2);
                        }
                        // 失敗
                        catch (Exception e) {
                            return 0;
                        }
                        // 日付を比較する; a record with no date counts as the oldest.
                        long d1 = date1 == null ? Long.MIN_VALUE : date1.getTime();
                        long d2 = date2 == null ? Long.MIN_VALUE : date2.getTime();
                        if(d1 == d2) {
                            return 0;
                        }
                        else if(d1 < d2) {
                            // The smaller time sorts first; any sort value other than SORT_DESC
                            // takes this comparator.
                            return -1;
                        }
                        else {
                            return 1;
                        }
                    }
                });
    }
}
