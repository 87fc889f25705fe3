/*
 * Describes one mapped questionnaire with head and store codes, a questionId, a title, an
 * incentive and date texts. normalize parses the date texts into the inherited dates and rewrites
 * the texts from them, in the same way as Notice. answered comes from the answer attribute, while
 * read is set only by callers.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class Questionnaire extends ApiResponse{
	public static final long serialVersionUID = 1L;
	
	public Questionnaire() {
		
	}
	@FieldMapping(name="headcode",type=MapperType.AttrAsText)
	public String headCode;
	@FieldMapping(name="storecode",type=MapperType.AttrAsText)
	public String storeCode;
	@FieldMapping(name="questionid",type=MapperType.AttrAsText)
	public String questionId;
	@FieldMapping(name="answer",type=MapperType.AttrAsBool)
	public boolean answered;
	
	@FieldMapping(name="head_name",type=MapperType.AttrAsText)
	public String headName;
	
	@FieldMapping(name="title",type=MapperType.AttrAsText)
	public String title;
	
	@FieldMapping(name="incentive",type=MapperType.AttrAsInt)
	public int incentive;
	
	@FieldMapping(name="start_date",type=MapperType.AttrAsText)
	public String startDateText;
	@FieldMapping(name="end_date",type=MapperType.AttrAsText)
	public String endDateText;
	
	@FieldMapping(name="ref",type=MapperType.AttrAsBool)
	public boolean reference;
	
	public boolean read; //not mapped 

	@Override
	public void normalize() {
		// Parsing must come before formatting, since the texts are rebuilt from the parsed dates.
		startDate = parseDate(startDateText);
		endDate = parseDate(endDateText);
		
		startDateText = formatDate(startDate);
		endDateText = formatDate(endDate);
	}
}
