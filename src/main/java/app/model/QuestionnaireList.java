/*
 * Holds mapped questionnaires, which normalize orders by start date through DateGrouper, and
 * matches coupons to them. A coupon matches when the questionnaire's head code and questionId
 * equal the coupon's head code and ticketId. hasUnansweredQuestion applies this check to the
 * type-four tickets of the application's newest wallet. Unlike NoticeList, lookups scan the flat
 * list, so they work before normalize as well.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import app.mapping.DateGrouper;
import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class QuestionnaireList extends ApiResponse {
	public static final long serialVersionUID = 1L;
	
	/**
	 * Because the field is transient, Java serialization skips it and it is null after
	 * deserialization.
	 */
	public transient WeakHashMap<Questionnaire, Coupon2> questionCache = new WeakHashMap<Questionnaire,Coupon2>();
	
	public HashMap<Questionnaire, Coupon2> questionTickets;//not mapped
	
	public static QuestionnaireList create() {
		QuestionnaireList qn = new QuestionnaireList();
		qn.loaded = true;
		return qn;
	}
	@Override
	public void normalize() {
		DateGrouper.sortByDate(questionnaires, ApiResponse.class, "startDate", 0);
	}

	public final boolean hasQuestionFor(Coupon2 t) {
		return findQuestion(t)!=null;
	}
	
	
	
	//true when a type-four ticket of the hidden head code has no matching questionnaire
	public boolean hasUnansweredQuestion() {
		CouponWallet qris = CLApplication.instance.getNewestList();
		
		for(Coupon2 t : qris.typeFourTickets) {
			if(!hasQuestionFor(t) && CLApplication.instance.getQuestionHeadCode().equals(t.headCode)) {
				return true;
			}
		}
		return false;
	}
	
	
	@FieldMapping(clazz=Questionnaire.class,name="questionnaire",type=MapperType.TagAsList)
	public ArrayList<Questionnaire> questionnaires = new ArrayList<Questionnaire>();
	

	public boolean loaded;
	
	public ArrayList<Questionnaire> getQuestionnairesFor(String headCode) {
		ArrayList<Questionnaire> qs;
		if(headCode == null)  {
			// The null case hands back the live list, so a caller that changes it also changes
			// this object.
			qs = this.questionnaires;
		}else {
			qs = new ArrayList<Questionnaire>();
			for(Questionnaire n : questionnaires) {
				if(headCode.equals(n.headCode)) {
					qs.add(n);
				}
			}
		}
		return qs;
	}
	
	public Questionnaire findQuestion(Coupon2 t) {
		for(Questionnaire q : questionnaires) {
			// Each questionnaire needs a non-null headCode and questionId, or the equals call here
			// throws.
			if(q.headCode.equals(t.headCode) && q.questionId.equals(t.ticketId)) {
				return q;
			}
		}
		return null;
	}
}
