/*
 * Logs in through the REST service and, on success, passes the returned user on to the rest of the
 * app. It stores the user, saves the name and organization, initializes UILogic with a Surveyor,
 * and stores the organization's rights and flags in GenInfo. GenInfo and UILogic must be created
 * before Login is called, since it uses their GetInstance results directly.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import jaltadex.zenrimex.FieldworkManagement.FM_Customers_Fragment;
import jaltadex.zenrimex.FieldworkManagement.FM_Projects_Fragment;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.services.REST.Models.FM_User;
import jaltadex.zenrimex.services.REST.REST;
import jaltadex.zenrimex.services.REST.eLoginError;

public class LoginManager {

	private FM_User mUser;

	private static LoginManager sInstance = null;

	public static LoginManager GetInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	/**
	 * Login as defined user
	 */
	public boolean Login(String inUserName, String inPassword,
			String inOrgName, RefObject<eLoginError> outError,
			RefObject<String> outErrorMessage) {
		boolean retVal = false;
		// Cleared first so that a failed login leaves getUser returning null rather than a
		// previous user.
		mUser = null;

        RefObject<FM_User> outUser = new RefObject<FM_User>(null);
        if (REST.GetInstance().Login(inUserName, inPassword, inOrgName, outUser, outError, outErrorMessage)) {
            mUser = outUser.argvalue;
            GenInfo.GetInstance().SetUserName(inUserName);
            GenInfo.GetInstance().SetOrganization(inOrgName);
            // Uses the returned user's organization and user IDs, so mUser must already be set
            // before this line.
            UILogic.GetInstance().Init(new Surveyor(inUserName, mUser.OrgID, mUser.UserID));
            GenInfo.GetInstance().setOrgRights(mUser.OrgPropsRights);
            GenInfo.GetInstance().setOrgFlags(mUser.OrgPropsFlags);
            GenInfo.GetInstance().setOrgFlags2(mUser.OrgPropsFlags2);
            retVal = true;
            // here the application has a valid user - clear the cache from
            // previous users
            FM_Customers_Fragment.ClearCache();
            FM_Projects_Fragment.ClearCache();
        }
        return retVal;
	}

	public FM_User getUser() {
		return mUser;
	}
}
