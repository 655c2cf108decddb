/*
 * Describes a project survey (ID, name, creation and modification times, version and mode) read
 * from a JSON object. The integer Mode value becomes an eProjectSurveyMode through a lookup table
 * that each enum constant fills as it is constructed.
 */
package jaltadex.zenrimex.services.REST.Models;

import jaltadex.zenrimex.compatability.Guid;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

	public class FM_ProjectSurveyHeader extends FM_Base {
		public Guid SurveyID;
		public String SurveyName;
		public Date TimeCreated;
		public Date TimeModified;
		public int Version;
		public eProjectSurveyMode Mode;

		public FM_ProjectSurveyHeader(JSONObject inObject) throws JSONException {
			this.SurveyID = GetGuid(inObject, "SurveyID");
			this.SurveyName = GetString(inObject, "SurveyName");
			this.TimeCreated = GetDate(inObject, "TimeCreated");
			this.TimeModified = GetDate(inObject, "TimeModified");
			this.Version = GetInt(inObject, "Version");
			// forValue returns null for any code other than 0 to 3, so Mode can be null.
			this.Mode = eProjectSurveyMode.forValue(GetInt(inObject, "Mode"));
		}

		public FM_ProjectSurveyHeader() {
		}

		public enum eProjectSurveyMode {
			Draft(0),
			Test(1),
			Production(2),
			Closed(3),
			;
			private int intValue;

			/**
			 * This field has no initializer because enum constants are built before static field
			 * initializers run. The map is therefore created lazily in getMappings, and an
			 * initializer here would replace the filled map with an empty one.
			 */
			private static java.util.HashMap<Integer, eProjectSurveyMode> mappings;

			private static synchronized java.util.HashMap<Integer, eProjectSurveyMode> getMappings() {
				if (mappings == null) {
					mappings = new java.util.HashMap<Integer, eProjectSurveyMode>();
				}
				return mappings;
			}

			private eProjectSurveyMode(int value) {
				intValue = value;
				eProjectSurveyMode.getMappings().put(value, this);
			}

			public int getValue() {
				return intValue;
			}

			/**
			 * Returns null when no constant registered the given value, because HashMap.get
			 * returns null for an absent key.
			 */
			public static eProjectSurveyMode forValue(int value) {
				return getMappings().get(value);
			}
		}

	}
