/*
 * Holds app-wide settings for Fieldwork Management: server address, URL, port, HTTPS choice,
 * compression and memory options, the logged-in user name and organization, and the organization's
 * rights and flags. Most values live in the default shared preferences, keyed by string resources,
 * while proxy, white-label and content URL return fixed values. HTTPS is decided in layers: the
 * MODE_onlyssl resource forces it, otherwise the user override read by getUserUseHTTPS and the
 * organization flag are combined, and GetPort follows the result. CreateInstance must run first,
 * since the static helpers reach the context through GetInstance.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.server_client_enums.eOrgFlags;
import jaltadex.zenrimex.logic.server_client_enums.eOrgFlags2;
import jaltadex.zenrimex.logic.server_client_enums.eStdOrgRights;

public class GenInfo extends GenInfoBase {

    /// No need to compress data which is less than X bytes.
    private static final int COMPRESSED_SIZE_CHECK = 50 * 1024;

	/**
	 * Singleton Handling
	 */

	public static GenInfo CreateInstance(Context inContext) {
		// Replaces any earlier instance, and the static methods below read mContext from whichever
		// instance was created last.
		sInstance = new GenInfo(inContext);
		return (GenInfo) sInstance;
	}

	public static GenInfo GetInstance() {
		return (GenInfo) sInstance;
	}

	protected GenInfo(Context inContext) {
		super(inContext);
	}

	/**
	 * Interface Implementation
	 */

	@Override
	protected String GetAuthority() {
		return "jaltadex.zenrimex.FieldworkManagement";
	}

	@Override
	public boolean IsWhiteLabel() {
		return false;
	}

	@Override
	public String GetAppPath() {
		return null;
	}

	@Override
	public boolean GetUseProxy() {
		return false;
	}

	@Override
	public String GetProxyURL() {
		return null;
	}

	@Override
	public int GetProxyPort() {
		return 0;
	}

    @Override
    public String getContentURL() {
        return null;
    }

    public String GetClientVersionFull() {
		// Builds for example "1.2 AN", then "1.2 AN beta" when the VersionSuffix resource holds
		// "beta"; an empty or missing suffix leaves the base string unchanged.
		String clientVersion = GetAppVersion().concat(" AN");
		try {
			String suffix = mContext.getResources().getString(
					R.string.VersionSuffix);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(suffix)) {
				clientVersion += " " + suffix;
			}
		} catch (Exception ex) {
		}
		return clientVersion;
	}

	public int GetPort() {
		// Defaults to 80 and switches to 443 only when getEffectiveUseHTTPS is true; an exception
		// there keeps 80.
		int retVal = 80;
		try {
			if (getEffectiveUseHTTPS()) {
				retVal = 443;
			}
		} catch (Exception ex) {
		}
		return retVal;
	}

	public boolean MODE_ONLYSSL() {
		boolean retVal = false;
        try {
            // Boolean.parseBoolean yields true only for the text "true" in any case, so any other
            // resource value, or a missing resource, leaves false.
            retVal = Boolean.parseBoolean(mContext.getString(R.string.MODE_onlyssl));
        } catch (Exception ex) {
        }
		return retVal;
	}

	public int getOrgRights() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Falls back to the None value when nothing has been stored yet, as before the first
		// successful login.
		return pref.getInt(
				mContext.getString(R.string.preference_key_zenrimex_user_org_rights),
				eStdOrgRights.None.getValue());
	}

	public void setOrgRights(int inValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following get already sees the new value.
		pref.edit()
				.putInt(mContext.getString(R.string.preference_key_zenrimex_user_org_rights),
						inValue).apply();
	}

	public int getOrgFlags() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return pref.getInt(
				mContext.getString(R.string.preference_key_zenrimex_user_org_flags),
				eOrgFlags.None.getValue());
	}

	public void setOrgFlags(int inValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		pref.edit()
				.putInt(mContext.getString(R.string.preference_key_zenrimex_user_org_flags),
						inValue).apply();
	}

	public long getOrgFlags2() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Stored as a long, unlike the other two flag sets, so it must be read and written with
		// getLong and putLong.
		return pref.getLong(mContext.getString(R.string.preference_key_zenrimex_user_org_flags2), eOrgFlags2.None.getValue());
	}
	public void setOrgFlags2(long inValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		pref.edit()
				.putLong(mContext.getString(R.string.preference_key_zenrimex_user_org_flags2),
						inValue).apply();
	}

	public boolean getCanUseHTTPS() {
        return true;
	}

    public boolean getDefaultUseHTTPS() {
        // True when only-SSL mode is on or when the organization flags have the ClientUseHTTPS bit
        // set.
        return MODE_ONLYSSL() || (getOrgFlags() & (eOrgFlags.ClientUseHTTPS
                .getValue())) != 0;
    }

    public boolean getEffectiveUseHTTPS() {
        // Only-SSL mode wins outright. Otherwise the user's tri-state choice and the organization
        // default are both handed to GetBoolValue, and getCanUseHTTPS, always true here, never
        // blocks the result.
        return MODE_ONLYSSL() || (getCanUseHTTPS() && GetBoolValue(
                getUserUseHTTPS(), getDefaultUseHTTPS()));
    }

	public static eTriStateSetting getUserUseHTTPS() {
		// Stays Default unless a stored HTTPS choice exists and the override setting is on; only
		// then is the stored value turned into True or False.
		eTriStateSetting retVal = eTriStateSetting.Default;
		@SuppressWarnings("deprecation")
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(GenInfo.GetInstance().mContext);
		if (pref.contains(GenInfo.GetInstance().mContext.getString(R.string.preference_key_server_useHttps))
				&& getUserOverrideHTTPS()) {
			boolean b = getBoolean(
                    pref,
					GenInfo.GetInstance().mContext
							.getString(R.string.preference_key_server_useHttps),
					true);
			if (b) {
				retVal = eTriStateSetting.True;
			} else {
				retVal = eTriStateSetting.False;
			}
		}
		return retVal;
	}

	static boolean getUserOverrideHTTPS() {
		boolean retVal = false;
		@SuppressWarnings("deprecation")
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GenInfo.GetInstance().mContext);
		// The default comes from a string resource parsed as a boolean and applies only when no
		// override preference has been stored.
		retVal = getBoolean(pref, GenInfo.GetInstance().mContext.getString(R.string.preference_key_server_overrideHttps), Boolean.parseBoolean(GenInfo.GetInstance().mContext.getString(R.string.preference_stg_overrideHttps_default)));
		return retVal;
	}

	public String GetUserName() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return pref.getString(mContext.getString(R.string.preference_key_zenrimex_username), "");
	}

	public void SetUserName(String inValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		pref.edit().putString(mContext.getString(R.string.preference_key_zenrimex_username), inValue).apply();
	}

	public String GetOrganization() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return pref.getString(mContext.getString(R.string.preference_key_zenrimex_orgid), "");
	}

	public void SetOrganization(String inValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		pref.edit().putString(mContext.getString(R.string.preference_key_zenrimex_orgid), inValue).apply();
	}

	public String GetURL() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Always return the UserSelected URL
		return  pref.getString(mContext.getString(R.string.preference_key_stg_url),
				mContext.getString(R.string.preference_stg_url_default));
	}

	public String GetServerAddress() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return pref.getString(mContext.getString(R.string.preference_key_stg_server), mContext.getString(R.string.preference_stg_server_default));
	}

	public Boolean GetDONOTUseCompression() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return getBoolean(pref, mContext.getString(R.string.preference_key_stg_DONOTUSECOMPRESSION), false);
	}

	public Boolean GetUseLegacyMemoryManagement() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return getBoolean(pref, mContext.getString(R.string.preference_key_stg_use_legacy_memory_management), false);
	}


    public Boolean GetUseLegacyMemoryManagement(int inStringLength) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // True either when the legacy preference is set or when the length is under 51200; for
        // example, a length of 10000 gives true even with the preference off.
        return getBoolean(pref, mContext.getString(R.string.preference_key_stg_use_legacy_memory_management), false)
                || inStringLength < COMPRESSED_SIZE_CHECK;
    }

    public static String GetOperationGridHeaderField_1() {
        @SuppressWarnings("deprecation")
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GetInstance().mContext);
        // Reads the first operations grid header field and returns "SurveyName" when the
        // preference is absent; like the HTTPS helpers, it needs a created instance.
        return getString(pref, GetInstance().mContext.getString(R.string.preference_key_fm_operations_grid_header_1), "SurveyName");
    }
}
