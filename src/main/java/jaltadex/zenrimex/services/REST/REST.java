/*
 * A single shared client for a REST service that builds request URLs and turns the JSON replies
 * into model objects. GetInstance loads the host, path, port and compression flag from GenInfo the
 * first time it runs, and the setters can replace those static values later. Login calls
 * SetAuthHeader when it succeeds, and SetAuthHeader builds the two option sets that later calls
 * send: mOptions for calls made through WebUtils.GetMethod and mOptionsJSON for calls that post
 * JSON parameters. Until that happens, or after ClearAuthHeader, both option sets are null. Each
 * operation reports success as a boolean or int, returns data through RefObject out-parameters and
 * sets outError to "Could not parse result" when a reply cannot be turned into models.
 */
package jaltadex.zenrimex.services.REST;

import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.services.REST.Models.FM_Attachment;
import jaltadex.zenrimex.services.REST.Models.FM_Customer;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Body;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Header;
import jaltadex.zenrimex.services.REST.Models.FM_Project;
import jaltadex.zenrimex.services.REST.Models.FM_ProjectSurvey;
import jaltadex.zenrimex.services.REST.Models.FM_ProjectSurveyHeader;
import jaltadex.zenrimex.services.REST.Models.FM_QuotaStatus;
import jaltadex.zenrimex.services.REST.Models.FM_QuotaStructure;
import jaltadex.zenrimex.services.REST.Models.FM_Surveyor;
import jaltadex.zenrimex.services.REST.Models.FM_User;
import jaltadex.zenrimex.services.helpers.JSONParams;
import jaltadex.zenrimex.services.helpers.UserLoginInfoHeader;
import jaltadex.zenrimex.services.helpers.WebUtils;
import jaltadex.zenrimex.services.helpers.XMLParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("boxing")
public class REST
{
    /**
     * Created lazily by GetInstance. The server settings below are static, so the instance shares
     * them and ClearAuthHeader does not reset them.
     */
    private static REST    sInstance;
    /**
     * GetInstance replaces this default with the inverse of the GenInfo do-not-use-compression
     * setting when it first creates the instance.
     */
    private static boolean sUseCompression = true;

    /**
     * GetFinalURL combines these three fields. The port only chooses the scheme and is never
     * written into the URL.
     */
    private static String  sURL;
    private static String  sHttpHostIPAddress;
    private static int     sPort;

    /**
     * Settings are read from GenInfo only on the call that creates the instance. Later calls
     * return the same object, so values set through the setters are not overwritten.
     */
    public static REST GetInstance()
    {
        if (sInstance == null)
        {
            Logger.AddDebugTrace("Creating REST instance");

            sInstance = new REST();
            sHttpHostIPAddress =    GenInfo.GetInstance().GetServerAddress();
            sPort = GenInfo.GetInstance().GetPort();
            sUseCompression = !GenInfo.GetInstance().GetDONOTUseCompression();
            sURL = GenInfo.GetInstance().GetURL();
        }

        return sInstance;
    }

    /**
     * Each setter changes static state, so the new value applies to every later request from the
     * shared instance.
     */
    public void SetServerURL(String inURL)
    {
        sURL = inURL;
    }

    public void SetServerPort(int inPort)
    {
        sPort = inPort;
    }

    public void SetServerAddress(String inServerAddress)
    {
    	sHttpHostIPAddress = inServerAddress;
    }

    public void SetCompression(boolean inCompress)
    {
        sUseCompression = inCompress;
    }

    public String GetServerURL()
    {
        return GetFinalURL("");
    }

    /**
     * After this runs, requests pass null options until SetAuthHeader or a successful Login runs
     * again.
     */
    public void ClearAuthHeader()
    {
        mOptions = null;
        mOptionsJSON = null;
        mHdr = null;
    }

    /**
     * Returns null before a successful Login, after a failed one and after ClearAuthHeader.
     */
    public UserLoginInfoHeader GetHdr()
    {
        return mHdr;
    }

    /**
     * The Basic credential is the Base64 of the user ID and password joined by a colon, so ID 42
     * and password pw encode "42:pw". The two option sets share that credential. mOptions keeps
     * the default text/html content type, and mOptionsJSON switches to application/json for the
     * JSON calls.
     */
    public void SetAuthHeader(String inUserID, String inPassword, String inOrgName, String inUserName)
    {
        String authData = String.format("%1$s:%2$s", inUserID, inPassword);
        String authHeaderValue = Base64.encodeBytes(authData.getBytes());
        mHdr = new UserLoginInfoHeader(inOrgName, inUserName, inPassword, null, -1, GenInfo.GetInstance().GetClientVersionFull(), -1, 0);
        mOptions = new MethodOptions(authHeaderValue);
        mOptionsJSON = new MethodOptions(authHeaderValue);
        mOptionsJSON.setContentType("application/json");
    }

    /**
     * Overload for callers that do not need the HTTP status line; the status line goes into a
     * local holder that is then dropped.
     */
    private boolean SendMethod(String inMethod, RefObject<String> outReturnedValue, RefObject<String> outError)
    {

        RefObject<StatusLine> outErrorCode = new RefObject<StatusLine>(null);
        return SendMethod(inMethod, outReturnedValue, outError, outErrorCode);
    }

    /**
     * Sends the built URL with the current compression flag and mOptions to WebUtils.GetMethod and
     * returns true only when that call does. The content type it reports is dropped.
     */
    private boolean SendMethod(String inMethod, RefObject<String> outReturnedValue, RefObject<String> outError, RefObject<StatusLine> outErrorCode)
    {
        boolean retVal = false;
        RefObject<String> outContentType = new RefObject<String>(null);

        if (WebUtils.GetMethod(GetFinalURL(inMethod), sUseCompression, mOptions, outReturnedValue, outError, outErrorCode, outContentType))
        {
            retVal = true;
        }

        return retVal;
    }

    private String GetFinalURL(String inMethod)
    {
        return (sPort == 80 ? "http://" : "https://").concat(sHttpHostIPAddress).concat("/").concat(sURL).concat(inMethod);
    }

//OPERATION METHODS
    public boolean Login(String inUserName, String inPassword, String inOrgName, RefObject<FM_User> outUser, RefObject<eLoginError> outError, RefObject<String> outErrorMessage)
    {
        // Resets the outputs and mHdr first, so a failed attempt leaves no stale user or login
        // header. mOptions and mOptionsJSON from an earlier login are not cleared here.
        boolean retVal = false;
        outUser.argvalue = null;
        outError.argvalue = eLoginError.None;
        mHdr = null;

        RefObject<String> returnedValue = new RefObject<String>(null);
        RefObject<StatusLine> outErrorCode = new RefObject<StatusLine>(null);
        RefObject<String> outContentType = new RefObject<String>(null);
        RefObject<Boolean> outIsDecompressed = new RefObject<Boolean>(null);


        try
        {
            JSONParams params = new JSONParams("Login");
            params.put("UserName", inUserName);
            params.put("Password", inPassword);
            params.put("OrgName", inOrgName);
            params.put("ClientVersion", GenInfo.GetInstance().GetAppVersion());
            // Login builds its own JSON options from an empty credential, so no Authorization
            // header is added; the credentials travel in the body instead.
            MethodOptions options = new MethodOptions("");
            options.setContentType("application/json");

            // On success the reply is parsed as the user. The user's UserID, not the name that was
            // typed in, becomes the user part of the Basic credential for later calls.
            if (WebUtils.SendMethod(GetFinalURL("Login"), params, false, null, true, options, returnedValue, outErrorMessage, outErrorCode, outContentType, outIsDecompressed))
            {
                outUser.argvalue = new FM_User(new JSONObject(returnedValue.argvalue));
                SetAuthHeader(outUser.argvalue.UserID, inPassword, inOrgName, inUserName);

                retVal = true;
            }
            // if Error was return forbidden
            else if (outErrorCode.argvalue != null && outErrorCode.argvalue.getStatusCode() == HttpStatus.SC_FORBIDDEN)
            {
                // Any other failed response leaves outError at None and the method returns false.
                outError.argvalue = eLoginError.NotAuthorized;
            }

        }
        catch (Exception ex)
        {
            // Any exception, including a reply that fails to parse as a user, becomes General with
            // a fixed message that replaces any text already placed in outErrorMessage.
            outError.argvalue = eLoginError.General;
            outErrorMessage.argvalue = "Login Failed";
            Logger.LogError(R.string.ERROR_SFM005E, inUserName, inOrgName, Utils.GetException(ex));
        }

        return retVal;
    }

    /**
     * Only JSONException is caught here, so any other exception thrown while building the models
     * reaches the caller.
     */
    public boolean GetCustomers(RefObject<ArrayList<FM_Customer>> outCustomers, RefObject<String> outError)
    {
        boolean retVal = false;
        RefObject<String> returnedValue = new RefObject<String>(null);
        if (SendMethod("Customers", returnedValue, outError))
        {
            try
            {
                JSONArray array = new JSONArray(returnedValue.argvalue);
                // The list is assigned only after the request succeeds. If the request fails,
                // outCustomers keeps the caller's value. If parsing fails partway, the list is
                // left partly filled while the method returns false.
                outCustomers.argvalue = new ArrayList<FM_Customer>(array.length());
                for (int i = 0; i < array.length(); i++)
                {
                    outCustomers.argvalue.add(new FM_Customer(array.getJSONObject(i)));
                }

                retVal = true;
            }
            catch (JSONException ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM006E, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public boolean GetProjects(String inCustomerID, RefObject<ArrayList<FM_Project>> outProjects, RefObject<String> outError)
    {
        boolean retVal = false;
        RefObject<String> returnedValue = new RefObject<String>(null);
        // The customer ID is used as a path segment exactly as given, with no URL encoding; ID 7
        // requests CustomerProjects/7.
        if (SendMethod(String.format("CustomerProjects/%1$s", inCustomerID), returnedValue, outError))
        {
            try
            {
                JSONArray array = new JSONArray(returnedValue.argvalue);
                outProjects.argvalue = new ArrayList<FM_Project>(array.length());
                for (int i = 0; i < array.length(); i++)
                {
                    outProjects.argvalue.add(new FM_Project(array.getJSONObject(i)));
                }

                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM007E, inCustomerID, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public boolean GetProjectSurveys(String inProjectID, RefObject<ArrayList<FM_ProjectSurveyHeader>> outSurveys, RefObject<String> outError)
    {
        boolean retVal = false;
        RefObject<String> returnedValue = new RefObject<String>(null);
        if (SendMethod(String.format("ProjectSurveys/%1$s", inProjectID), returnedValue, outError))
        {
            try
            {
                JSONArray array = new JSONArray(returnedValue.argvalue);
                outSurveys.argvalue = new ArrayList<FM_ProjectSurveyHeader>(array.length());
                for (int i = 0; i < array.length(); i++)
                {
                    FM_ProjectSurveyHeader survey = new FM_ProjectSurveyHeader(array.getJSONObject(i));
                    // Only surveys in production or test mode are listed
                    switch (survey.Mode)
                    {
                        case Production:
                        case Test:
                            outSurveys.argvalue.add(survey);
                            break;
                        // Surveys in any other mode are skipped, so the list can be shorter than
                        // the JSON array whose length set its initial capacity.
                        default:
                            break;
                    }
                }

                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM008E, inProjectID, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public boolean GetOpConsoleSubjectIDs(String inProjectID, Date inDateStart, Date inDateEnd, String inDateType, Boolean inTestMode, Boolean inCompleted, Boolean inFiltered, String[] inSubjectStatuses, String[] inUserIDs, int[] inGroupIDs,
            RefObject<Integer[]> outSubjectIDs, RefObject<String> outError)
    {
        boolean retVal = false;
        outSubjectIDs.argvalue = null;

        // Each date is URL-encoded after XMLConvert formats it, so reserved characters in the
        // formatted text arrive as part of the query value.
        String dateStart = URLEncoder.encode(XMLConvert.DateToString(inDateStart));
        String dateEnd = URLEncoder.encode(XMLConvert.DateToString(inDateEnd));

        // The project ID and date type are inserted without encoding. Each optional filter below
        // is added only when its Boolean is non-null or its array is non-null and not empty; for
        // example, inTestMode true appends &testMode=true.
        StringBuilder uriText = new StringBuilder(String.format("SurveyInterviewIDs?projectID=%1$s&dateStart=%2$s&dateEnd=%3$s&dateType=%4$s", inProjectID, dateStart, dateEnd, inDateType));
        if (inTestMode != null)
        {
            uriText.append(String.format("&testMode=%1$s", inTestMode));
        }
        if (inCompleted != null)
        {
            uriText.append(String.format("&completed=%1$s", inCompleted));
        }
        if (inFiltered != null)
        {
            uriText.append(String.format("&filtered=%1$s", inFiltered));
        }
        if (inSubjectStatuses != null && inSubjectStatuses.length > 0)
        {
            // Statuses are joined with commas and are not encoded, unlike the user IDs below.
            uriText.append(String.format("&statuses=%1$s", DotNetToJavaStringHelper.join(",", inSubjectStatuses)));
        }
        if (inUserIDs != null && inUserIDs.length > 0)
        {
            // User IDs go through URLEncode, so the commas become %2C and spaces become %20; for
            // example, "a b,c" is sent as a%20b%2Cc.
            uriText.append(String.format("&userIDs=%1$s", URLEncode(DotNetToJavaStringHelper.join(",", inUserIDs))));
        }
        if (inGroupIDs != null && inGroupIDs.length > 0)
        {
            // Group IDs are integers joined with commas, such as 3,5, and are sent without
            // encoding.
            uriText.append(String.format("&groupIDs=%1$s", Utils.Join(",", inGroupIDs)));
        }

        RefObject<String> returnedValue = new RefObject<String>(null);
        if (SendMethod(uriText.toString(), returnedValue, outError))
        {
            try
            {
                JSONArray array = new JSONArray(returnedValue.argvalue);
                // getInt throws a JSONException for an element it cannot read as a number, and the
                // catch below reports that as a parse error.
                outSubjectIDs.argvalue = new Integer[array.length()];
                for (int i = 0; i < array.length(); i++)
                {
                    outSubjectIDs.argvalue[i] = array.getInt(i);
                }

                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                // The whole query is logged, which shows the exact filters that were sent.
                Logger.LogError(R.string.ERROR_SFM009E, uriText, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public int ChangeSubjectStatus(Integer[] inSubjectIDs, eSubjectStatus inStatus, RefObject<String> outError)
    {
        // Stays -1 when the request fails, when it throws, or when the reply is empty. Otherwise
        // it holds the reply text converted by XMLConvert.ToInt.
        int retVal = -1;
        RefObject<String> returnedValue = new RefObject<String>(null);
        RefObject<StatusLine> outErrorCode = new RefObject<StatusLine>(null);
        RefObject<String> outContentType = new RefObject<String>(null);
        RefObject<Boolean> outIsDecompressed = new RefObject<Boolean>(null);
        String subjectIDs;

        subjectIDs = Utils.ToStringPrintArray(inSubjectIDs, ","); //Make comma seperated list of subject IDs

        try
        {
            JSONParams params = new JSONParams("ChangeStatus");
            // The IDs are sent as one joined string, not as a JSON array.
            params.put("SubjectIDs", subjectIDs);
            params.put("Status", inStatus.getValue());
            // Sends mOptionsJSON, so the credential from SetAuthHeader is needed; before that the
            // argument is null.
            if (WebUtils.SendMethod(GetFinalURL("OperationData/ChangeStatus"), params, false, null, true, mOptionsJSON, returnedValue, outError, outErrorCode, outContentType, outIsDecompressed))
            {
                if (!DotNetToJavaStringHelper.isNullOrEmpty(returnedValue.argvalue))
                {
                    retVal = XMLConvert.ToInt(returnedValue.argvalue);
                }
            }
        }
        catch (Exception ex)
        {
            // Failures are only logged. This catch does not set outError, and the method returns
            // -1.
            Logger.LogError(R.string.ERROR_SFM010E, subjectIDs, inStatus, Utils.GetException(ex));
        }
        return retVal;
    }

    public int AddSubjectInternalComment(Integer inSubjectID, Guid inSurveyID, String inComment, RefObject<String> outError)
    {
        // Uses the same -1 convention as ChangeSubjectStatus: -1 for failure, an exception or an
        // empty reply, and otherwise the reply converted to an int.
        int retVal = -1;
        RefObject<String> returnedValue = new RefObject<String>(null);
        RefObject<StatusLine> outErrorCode = new RefObject<StatusLine>(null);
        RefObject<String> outContentType = new RefObject<String>(null);
        RefObject<Boolean> outIsDecompressed = new RefObject<Boolean>(null);
        try
        {
            JSONParams params = new JSONParams("AddInternalComment");
            params.put("SubjectID", inSubjectID);
            params.put("Comment", inComment);
            params.put("SurveyID", inSurveyID);
            // Also sends mOptionsJSON, so it depends on an earlier SetAuthHeader in the same way.
            if (WebUtils.SendMethod(GetFinalURL("OperationData/AddInternalComment"), params, false, null, true, mOptionsJSON, returnedValue, outError, outErrorCode, outContentType, outIsDecompressed))
            {
                if (!DotNetToJavaStringHelper.isNullOrEmpty(returnedValue.argvalue))
                {
                    retVal = XMLConvert.ToInt(returnedValue.argvalue);
                }
            }
        }
        catch (Exception ex)
        {
            // As in ChangeSubjectStatus, the error is only logged and outError is left as WebUtils
            // set it.
            Logger.LogError(R.string.ERROR_SFM018E, inSubjectID, inComment, Utils.GetException(ex));
        }

        return retVal;
    }

    public boolean GetOperationHeaders(Integer[] inSubjectIDs, RefObject<ArrayList<FM_OperationData_Header>> outSubjects, RefObject<String> outError)
    {
        boolean retVal = false;

        RefObject<String> returnedValue = new RefObject<String>(null);
        String subjectIDs = Utils.ToStringPrintArray(inSubjectIDs, ",");
        // The joined subject IDs go into a single query value without encoding.
        if (SendMethod(String.format("OperationData/Header?subjectIDs=%1$s", subjectIDs), returnedValue, outError))
        {
            try
            {
                JSONArray array = new JSONArray(returnedValue.argvalue);
                outSubjects.argvalue = new ArrayList<FM_OperationData_Header>(array.length());
                for (int i = 0; i < array.length(); i++)
                {
                    outSubjects.argvalue.add(new FM_OperationData_Header(array.getJSONObject(i)));
                }

                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM011E, subjectIDs, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public boolean GetOperationBody(Guid inSurveyID, Integer[] inSubjectIDs, RefObject<FM_OperationData_Body> outBody, RefObject<String> outError)
    {
        boolean retVal = false;
        // Reset first, so a failed request or parse leaves null instead of a model from an earlier
        // call.
        outBody.argvalue = null;

        RefObject<String> returnedValue = new RefObject<String>(null);

        String subjectIDs = Utils.ToStringPrintArray(inSubjectIDs, ",");

        if (SendMethod(String.format("OperationData/Body?surveyID=%1$s&subjectIDs=%2$s", inSurveyID, subjectIDs), returnedValue, outError))
        {
            try
            {
                // The reply is one JSON object covering all the requested subjects, not an array.
                outBody.argvalue = new FM_OperationData_Body(new JSONObject(returnedValue.argvalue));
                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM012E, inSurveyID, subjectIDs, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public boolean GetAttachments(Guid inSurveyID, Integer[] inSubjectIDs, RefObject<ArrayList<FM_Attachment>> outAttachments, RefObject<String> outError)
    {
        boolean retVal = false;
        // Reset first, so a failed request leaves null, while a failed parse can leave a partly
        // filled list.
        outAttachments.argvalue = null;

        RefObject<String> returnedValue = new RefObject<String>(null);

        String subjectIDs = Utils.ToStringPrintArray(inSubjectIDs, ",");

        if (SendMethod(String.format("Attachments?surveyID=%1$s&subjectIDs=%2$s", inSurveyID, subjectIDs), returnedValue, outError))
        {
            try
            {
                JSONArray array = new JSONArray(returnedValue.argvalue);
                outAttachments.argvalue = new ArrayList<FM_Attachment>(array.length());
                for (int i = 0; i < array.length(); i++)
                {
                    outAttachments.argvalue.add(new FM_Attachment(array.getJSONObject(i)));
                }

                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM013E, inSurveyID, subjectIDs, Utils.GetException(ex));
            }
        }

        return retVal;
    }

//QUOTA
    public boolean GetSurveyQuotasStructure(Guid inSurveyID, RefObject<FM_QuotaStructure> outStructure, RefObject<String> outError)
    {
        boolean retVal = false;
        outStructure.argvalue = null;

        RefObject<String> returnedValue = new RefObject<String>(null);

        // Always asks for the columns as well, through includeColumns=true.
        if (SendMethod(String.format("Quotas/GetSurveyQuotasStructure?surveyID=%1$s&includeColumns=true", inSurveyID), returnedValue, outError))
        {
            try
            {
                outStructure.argvalue = new FM_QuotaStructure(new JSONObject(returnedValue.argvalue));
                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM014E, inSurveyID, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public boolean GetSurveyQuotasStatus(Guid inSurveyID, RefObject<ArrayList<FM_QuotaStatus>> outStatus, RefObject<String> outError)
    {
        boolean retVal = false;
        outStatus.argvalue = null;

        RefObject<String> returnedValue = new RefObject<String>(null);

        // withQAResp and onlyCaptured are always sent as false. Only the survey ID varies.
        if (SendMethod(String.format("Quotas/GetSurveyQuotasStatus?withQAResp=false&onlyCaptured=false&surveyID=%1$s", inSurveyID), returnedValue, outError))
        {
            try
            {
                JSONArray status = new JSONArray(returnedValue.argvalue);
                outStatus.argvalue = new ArrayList<FM_QuotaStatus>(status.length());
                for (int i = 0; i < status.length(); i++)
                {
                    outStatus.argvalue.add(new FM_QuotaStatus(status.getJSONObject(i)));
                }

                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM015E, inSurveyID, Utils.GetException(ex));
            }
        }

        return retVal;
    }

    public boolean GetSurveyXML(Guid inSurveyID, int inVersion, RefObject<FM_ProjectSurvey> outSurvey, RefObject<String> outError)
    {
        boolean retVal = false;
        outSurvey.argvalue = null;

        RefObject<String> returnedValue = new RefObject<String>(null);

        // The caller's version is sent as ExistingVersion.
        if (SendMethod(String.format("Surveys/GetSurveyXML?SurveyID=%1$s&ExistingVersion=%2$s", inSurveyID, inVersion), returnedValue, outError))
        {
            try
            {
                // The reply is a single object that is wrapped as the survey model.
                outSurvey.argvalue = new FM_ProjectSurvey(new JSONObject(returnedValue.argvalue));
                retVal = true;
            }
            catch (Exception ex)
            {
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM016E, inSurveyID, inVersion, Utils.GetException(ex));
            }
        }

        return retVal;
    }

//TEST METHODS
    public boolean Test(RefObject<StatusLine> outErrorCode, RefObject<String> outError)
    {
        boolean retVal = false;
        RefObject<String> outReturnedValue = new RefObject<String>(null);
        RefObject<String> outContentType = new RefObject<String>(null);
        try
        {
            XMLParams params = new XMLParams(new UserLoginInfoHeader(), "Test");
            params.endDocument();
            // The result depends only on the WebUtils.GetMethod call to the Test endpoint with
            // mOptions. outErrorCode gives the caller the HTTP status line.
            if (WebUtils.GetMethod(GetFinalURL("Test"), sUseCompression, mOptions, outReturnedValue, outError, outErrorCode, outContentType))
            {
                retVal = true;
            }
        }
        catch (Exception e)
        {
            // The catch logs whichever out-values were filled before the exception, checking both
            // each holder and its content for null.
            retVal = false;
            if (outReturnedValue != null && outReturnedValue.argvalue != null)
                Logger.LogError("*+*Error in Test: outReturnedValue = [%s]", outReturnedValue.argvalue);
            if (outError != null && outError.argvalue != null)
                Logger.LogError("*++*Error in Test: outError = [%s]", outError.argvalue);
            if (outErrorCode != null && outErrorCode.argvalue != null)
                Logger.LogError("*+++*Error in Test: outErrorCode = [%s]", outErrorCode.argvalue);
        }
        return retVal;

    }

    /**
     * Unlike the other GET wrappers, it passes the caller's outErrorCode through, so the caller
     * can read the HTTP status line when the request fails.
     */
    public boolean GetSurveyors(String inProjectID, boolean inFlattenUsers, RefObject<ArrayList<FM_Surveyor>> outSurveyors, RefObject<String> outError, RefObject<StatusLine> outErrorCode)
    {
        boolean retVal = false;
        RefObject<String> returnedValue = new RefObject<String>(null);
        // inFlattenUsers is written as true or false in the query.
        if (SendMethod(String.format("Users/GetProjectSurveyorUsers?ProjectID=%1$s&FlattenUsers=%2$s", inProjectID, inFlattenUsers), returnedValue, outError, outErrorCode))
        {
            try
            {
                JSONArray array = new JSONArray(returnedValue.argvalue);
                outSurveyors.argvalue = new ArrayList<FM_Surveyor>(array.length());
                for (int i = 0; i < array.length(); i++)
                {
                    outSurveyors.argvalue.add(new FM_Surveyor(array.getJSONObject(i)));
                }

                retVal = true;
            }
            catch (JSONException ex)
            {
                // Only JSONException is caught, so any other exception thrown while building a
                // surveyor reaches the caller.
                outError.argvalue = "Could not parse result";
                Logger.LogError(R.string.ERROR_SFM017E, inProjectID, Utils.GetException(ex));
            }
        }

        return retVal;
    }

//LOCAL METHODS
    private static String URLEncode(String inValue)
    {
        // Replaces the + that URLEncoder writes for a space with %20, so "a b" becomes a%20b. A
        // literal plus sign is already encoded as %2B and is not affected.
        return URLEncoder.encode(inValue).replace("+", "%20");
    }

    /**
     * Per-login state that SetAuthHeader sets and ClearAuthHeader clears. Unlike the static server
     * settings, these fields belong to the instance.
     */
    private UserLoginInfoHeader  mHdr;
    private MethodOptions        mOptions;
    private MethodOptions        mOptionsJSON;
}
