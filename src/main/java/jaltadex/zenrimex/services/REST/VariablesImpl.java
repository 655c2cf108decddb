/*
 * Holds named string variables in a TreeMap, so getNames returns the names sorted by key. SetValue
 * replaces any earlier value for a name, and Clear removes the name. GetValue returns null for an
 * undefined name, and a name can also hold a null value, so only IsDefined tells the two cases
 * apart.
 */
package jaltadex.zenrimex.services.REST;

import jaltadex.zenrimex.services.helpers.IVariablesBase;

import java.util.TreeMap;

public class VariablesImpl implements IVariablesBase{
    private TreeMap<String, String> mCustomVariables = new TreeMap<String, String>();

    @Override
    public int getCount() {
        return mCustomVariables.size();
    }
  @Override
  	public String[] getNames() {
      return mCustomVariables.keySet().toArray(new String[mCustomVariables.size()]);
  }
    @Override
    public String GetValue(String inName) {
        return mCustomVariables.get(inName);
    }

    @Override
    public boolean IsDefined(String inVariableName) {
        return mCustomVariables.containsKey(inVariableName);
    }
  public void SetValue(String inName, String inValue) {
      mCustomVariables.put(inName, inValue);
    }

    public void Clear(String inVariableName) {
        mCustomVariables.remove(inVariableName);
    }

}
