/*
 * Builds a PollOption from JSON given either wrapped under an option key or as the bare option
 * object, using the same unwrapping rule as NotificationBitFactory; it returns null only for a
 * null input.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.PollOption;

import org.json.JSONObject;

public class PollOptionFactory implements ModelFactory<PollOption>  {
	
	private static final String OPTION_JSON_FIELD="option";
	private static final String PERCENTRAW_JSON_FIELD="percentraw";
	private static final String VOTES_JSON_FIELD="votes";
	private static final String QUESTION_JSON_FIELD="question";
	private static final String OPTIONNUMBER_JSON_FIELD="optionnumber";
	
	private static PollOptionFactory factory=new PollOptionFactory();
	
	public static PollOptionFactory getFactory() {
		return factory;
	}
	
	@Override
	public PollOption create(JSONObject jsonObject) {

		PollOption pollOption=null;
		
		if(jsonObject!=null){
			
			pollOption=new PollOption();
			
			JSONObject optionJSONObject = null;
			if(!jsonObject.isNull(OPTION_JSON_FIELD)){
				optionJSONObject = jsonObject.optJSONObject(OPTION_JSON_FIELD);
			}else{
				optionJSONObject=jsonObject;
			}
			
			if(optionJSONObject!=null){
	
				if(!optionJSONObject.isNull(QUESTION_JSON_FIELD)){
					pollOption.setQuestion(optionJSONObject.optString(QUESTION_JSON_FIELD));
				}

				// votes goes through optInt, so a non-numeric value gives a count of 0.
				if(!optionJSONObject.isNull(VOTES_JSON_FIELD)){
					pollOption.setVotesCount(optionJSONObject.optInt(VOTES_JSON_FIELD));
				}
				
				// percentraw is kept as the string given rather than parsed into a number.
				if(!optionJSONObject.isNull(PERCENTRAW_JSON_FIELD)){
					pollOption.setVotesPercentage(optionJSONObject.optString(PERCENTRAW_JSON_FIELD));
				}
				
				// optionnumber becomes the option's id via optLong, so "3" and 3 both give id 3.
				if(!optionJSONObject.isNull(OPTIONNUMBER_JSON_FIELD)){
					pollOption.setId(optionJSONObject.optLong(OPTIONNUMBER_JSON_FIELD));
				}
			}
		}
		
		return pollOption;
	}
}
