package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.XMLConvert;

/**
 * A GPS map query, POSTed as XML (ToXML) to the user's GMap URL. Exactly one of RouteInfo and
 * LatestLocationsInfo is expected to be set; the defaults of QueryType and ViewType suit the latest
 * locations query.
 */
public class MapHelperClass {
	public enum eMapQueryType {
		GetLatestLocations, GetRoute
	}

	public enum eViewType {
		Markers, PolyLine
	}

	public enum eSearchBy {
		All, GroupId, UserId
	}

	/**
	 * Route of the given users and groups between two UTC times.
	 */
	public static class GpsGetRouteWire {
		public int TimeDifference;
		public String ProjectID;
		public String RouteBeginTime;
		public String RouteEndTime;
		public String[] UserIds;
		public int[] GroupIds;
	}

	/**
	 * Latest locations between two UTC times; GroupID or UserID is set only when SearchBy names it.
	 */
	public static class GpsGetLatestLocationsWire {
		public String ProjectID;
		public String MaxTime;
		public String MinTime;
		public eSearchBy SearchBy;
		public String GroupID;
		public String UserID;
	}

	/**
	 * Minutes east of UTC.
	 */
	public int TimeDifference;
	public String LocaleName;
	public eMapQueryType QueryType = eMapQueryType.GetLatestLocations;
	public eViewType ViewType = eViewType.Markers;
	public GpsGetRouteWire RouteInfo;
	public GpsGetLatestLocationsWire LatestLocationsInfo;

	private final UserLoginInfoHeader mHeader;

	public MapHelperClass(UserLoginInfoHeader inHeader) {
		mHeader = inHeader;
	}

	public String ToXML() {
		XMLParams xml = new XMLParams(mHeader, "MapQuery");
		xml.AddElement("QueryType", QueryType.name());
		xml.AddElement("ViewType", ViewType.name());
		xml.AddElement("TimeDifference", XMLConvert.ToString(TimeDifference));
		xml.AddElement("LocaleName", LocaleName);
		if (RouteInfo != null) {
			xml.StartElement("RouteInfo", "TimeDifference", XMLConvert.ToString(RouteInfo.TimeDifference), "ProjectID", RouteInfo.ProjectID,
					"RouteBeginTime", RouteInfo.RouteBeginTime, "RouteEndTime", RouteInfo.RouteEndTime);
			for (String id : RouteInfo.UserIds) {
				xml.AddElement("UserId", id);
			}
			for (int id : RouteInfo.GroupIds) {
				xml.AddElement("GroupId", XMLConvert.ToString(id));
			}
			xml.EndElement("RouteInfo");
		}
		if (LatestLocationsInfo != null) {
			xml.AddElement("LatestLocationsInfo", null, "ProjectID", LatestLocationsInfo.ProjectID, "MaxTime", LatestLocationsInfo.MaxTime,
					"MinTime", LatestLocationsInfo.MinTime, "SearchBy", LatestLocationsInfo.SearchBy.name(),
					"GroupID", LatestLocationsInfo.GroupID, "UserID", LatestLocationsInfo.UserID);
		}
		return xml.endDocument();
	}
}
