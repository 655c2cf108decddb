package jaltadex.zenrimex.services.helpers;

/**
 * A set of named string values (e.g. the HTTP headers of a call).
 */
public interface IVariablesBase {
	int getCount();

	String[] getNames();

	String GetValue(String inName);

	boolean IsDefined(String inVariableName);
}
