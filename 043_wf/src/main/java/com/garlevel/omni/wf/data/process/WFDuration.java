/*
 * Holds a duration as six string components, years down to seconds, each paired with two more
 * strings named VariableId_ and VarFieldId_ for that unit. No parsing, arithmetic or validation is
 * done: every value is stored and returned exactly as given, so any text or null is accepted. The
 * full constructor and the array constructor set all eighteen fields in one step. The setters
 * change one field at a time, so a unit's value and its two ids can be updated independently.
 */
package com.garlevel.omni.wf.data.process;

public class WFDuration {
/**
 * Each unit is a triple of value, VariableId_ and VarFieldId_. The declaration order here matches
 * both the full constructor's parameter order and the array constructor's index layout.
 */
private String years;
private String VariableId_Years;
private String VarFieldId_Years;
private String months;
private String VariableId_Months;
private String VarFieldId_Months;
private String days;
private String VariableId_Days;
private String VarFieldId_Days;
private String hours;
private String VariableId_Hours;
private String VarFieldId_Hours;
private String minutes;
private String VariableId_Minutes;
private String VarFieldId_Minutes;
private String seconds;
private String VariableId_Seconds;
private String VarFieldId_Seconds;

/**
 * Leaves all eighteen fields null until the setters fill them, so the getters return null before
 * then.
 */
public WFDuration() {
}

/**
 * The array holds six blocks of three, one per unit from years to seconds. Unit k (0 for years, 5
 * for seconds) has its value at index 3k, its VariableId at 3k+1 and its VarFieldId at 3k+2. For
 * example, hours use indices 9, 10 and 11. An array shorter than 18 throws
 * ArrayIndexOutOfBoundsException, a null array throws NullPointerException, and entries past index
 * 17 are ignored.
 */
public WFDuration(String[] durationFields) {
	this (durationFields[0], durationFields[1], durationFields[2], durationFields[3], durationFields[4],
			durationFields[5], durationFields[6],durationFields[7], durationFields[8], durationFields[9],
			durationFields[10], durationFields[11], durationFields[12], durationFields[13], durationFields[14], durationFields[15],
			durationFields[16], durationFields[17]);
}

/**
 * Every parameter is a String, so passing arguments in the wrong order compiles but silently
 * stores values in the wrong fields. Keep callers in the value, VariableId, VarFieldId order per
 * unit.
 */
public WFDuration(String years, String VariableId_Years, String VarFieldId_Years, String months , String VariableId_Months, String VarFieldId_Months
                 , String days ,String VariableId_Days, String VarFieldId_Days, String hours, String VariableId_Hours, String VarFieldId_Hours, String minutes
                , String VariableId_Minutes, String VarFieldId_Minutes, String seconds, String VariableId_Seconds, String VarFieldId_Seconds ) {
this.years = years;
this.VariableId_Years=VariableId_Years;
this.VarFieldId_Years=VarFieldId_Years;
this.months =months;
this.VariableId_Months=VariableId_Months;
this.VarFieldId_Months=VarFieldId_Months;
this.days=days;
this.VariableId_Days=VariableId_Days;
this.VarFieldId_Days=VarFieldId_Days;
this.hours=hours;
this.VariableId_Hours=VariableId_Hours;
this.VarFieldId_Hours=VarFieldId_Hours;
this.minutes=minutes;
this.VariableId_Minutes=VariableId_Minutes;
this.VarFieldId_Minutes=VarFieldId_Minutes;
this.seconds=seconds;
this.VariableId_Seconds=VariableId_Seconds;
this.VarFieldId_Seconds=VarFieldId_Seconds;
}

/**
 * The getters return the stored text unchanged, which may be null or non-numeric.
 */
public String getYears() {
	return years;
}

public String getMonths() {
	return months;
}

public String getDays() {
	return days;
}

public String getHours() {
	return hours;
}

public String getMinutes() {
	return minutes;
}

public String getSeconds() {
	return seconds;
}

/**
 * These setters replace only the unit's value. The matching VariableId_ and VarFieldId_ fields
 * keep whatever they held before.
 */
public void setYears(String years){
	this.years=years;
}

public void setMonths(String months){
this.months=months;
}

public void setDays(String days){
this.days=days;
}

public void setHours(String hours){
this.hours=hours;
}

public void setMinutes(String minutes){
this.minutes=minutes;
}

public void setSeconds(String seconds){
this.seconds=seconds;
}

/**
 * The VarFieldId_ and VariableId_ accessors below change one id each and leave the unit's value
 * untouched.
 */
public String getVarFieldId_Days() {
	return VarFieldId_Days;
}

public void setVarFieldId_Days(String varFieldId_Days) {
	VarFieldId_Days = varFieldId_Days;
}

public String getVarFieldId_Hours() {
	return VarFieldId_Hours;
}

public void setVarFieldId_Hours(String varFieldId_Hours) {
	VarFieldId_Hours = varFieldId_Hours;
}

public String getVarFieldId_Minutes() {
	return VarFieldId_Minutes;
}

public void setVarFieldId_Minutes(String varFieldId_Minutes) {
	VarFieldId_Minutes = varFieldId_Minutes;
}

public String getVarFieldId_Months() {
	return VarFieldId_Months;
}

public void setVarFieldId_Months(String varFieldId_Months) {
	VarFieldId_Months = varFieldId_Months;
}

public String getVarFieldId_Seconds() {
	return VarFieldId_Seconds;
}

public void setVarFieldId_Seconds(String varFieldId_Seconds) {
	VarFieldId_Seconds = varFieldId_Seconds;
}

public String getVarFieldId_Years() {
	return VarFieldId_Years;
}

public void setVarFieldId_Years(String varFieldId_Years) {
	VarFieldId_Years = varFieldId_Years;
}

public String getVariableId_Days() {
	return VariableId_Days;
}

public void setVariableId_Days(String variableId_Days) {
	VariableId_Days = variableId_Days;
}

public String getVariableId_Hours() {
	return VariableId_Hours;
}

public void setVariableId_Hours(String variableId_Hours) {
	VariableId_Hours = variableId_Hours;
}

public String getVariableId_Minutes() {
	return VariableId_Minutes;
}

public void setVariableId_Minutes(String variableId_Minutes) {
	VariableId_Minutes = variableId_Minutes;
}

public String getVariableId_Months() {
	return VariableId_Months;
}

public void setVariableId_Months(String variableId_Months) {
	VariableId_Months = variableId_Months;
}

public String getVariableId_Seconds() {
	return VariableId_Seconds;
}

public void setVariableId_Seconds(String variableId_Seconds) {
	VariableId_Seconds = variableId_Seconds;
}

public String getVariableId_Years() {
	return VariableId_Years;
}

public void setVariableId_Years(String variableId_Years) {
	VariableId_Years = variableId_Years;
}

}
