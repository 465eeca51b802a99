package gew.cp.test;

/**
 * How completely a check can judge a value; reported by IGenericCheck.getCheckType().
 */
public enum CheckType {
	FULL,    //Message can be checked completely, is inside tolerance band(s)
	LIMITED,   //Message can be checked partly, is inside the upper limit
	NONE;   //No check available, message can not be checked
}
