/*
 * Holds a finished survey record as four mutable strings; every setter replaces its field as
 * given, with no parsing or checks.
 */
package com.fenrevel.mobileacop;

/**
 * A finished survey with its name, incentive, status and completion date, all kept as strings.
 */
public class CompletedSurvey{
    private String surveyName;
    private String surveyIncentive;
    /**
     * status is free text; nothing here limits it to a set of values.
     */
    private String status;
    private String dateCompleted;

    /**
     * Arguments go name, incentive, status, date; since all four are strings, the compiler will
     * not catch two swapped.
     */
    public CompletedSurvey(String surveyName, String surveyIncentive, String status, String dateCompleted) {
        this.surveyName = surveyName;
        this.surveyIncentive = surveyIncentive;
        this.status = status;
        this.dateCompleted = dateCompleted;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyIncentive() { return surveyIncentive; }

    public void setSurveyIncentive(String surveyIncentive) { this.surveyIncentive = surveyIncentive; }

    /**
     * Returns the dateCompleted value passed to the constructor.
     */
    public String getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted(String dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {this.status = status;}
}
