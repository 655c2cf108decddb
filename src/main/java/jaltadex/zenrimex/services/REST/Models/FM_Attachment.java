/*
 * Builds an attachment record from one JSON object, copying each key into the public field of the
 * same name through the FM_Base readers. A key that is missing or JSON null gets a default: -1 for
 * the numbers, an empty string for the text fields, Guid.Empty for SurveyID and null for
 * CreatedDate. Numeric, Guid and date keys also fall back when their value is an empty string.
 */
package jaltadex.zenrimex.services.REST.Models;

import jaltadex.zenrimex.compatability.Guid;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_Attachment extends FM_Base {
	public Guid SurveyID;
	public int SubjectID;
	public int AttachID;
	public int QuestionID;
	public int Idx;
	public int Type;
	public String Name;
	public String Description;
	public int Size;
	public String ImageUrl;
	public String MimeType;
	public int Flags;
	public String IterationValue;
	public Date CreatedDate;

	public FM_Attachment(JSONObject inWire) throws JSONException {
		{
			this.SurveyID=GetGuid(inWire,"SurveyID");
			this.SubjectID=GetInt(inWire,"SubjectID");
			this.AttachID=GetInt(inWire,"AttachID");
			this.QuestionID=GetInt(inWire,"QuestionID");
			this.Idx=GetInt(inWire,"Idx");
			this.Type=GetInt(inWire,"Type");
			this.Name=GetString(inWire,"Name");
			this.Description=GetString(inWire,"Description");
			this.Size=GetInt(inWire,"Size");
			this.ImageUrl=GetString(inWire,"ImageUrl");
			this.MimeType=GetString(inWire,"MimeType");
			this.Flags=GetInt(inWire,"Flags");
			this.IterationValue=GetString(inWire,"IterationValue");
			this.CreatedDate=GetDate(inWire,"CreatedDate");
		}
	}
}
