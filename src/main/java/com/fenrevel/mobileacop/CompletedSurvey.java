package com.fenrevel.mobileacop;

/**
 * A finished survey with its name, incentive, status and approval date, all kept as strings.
 */
public class CompletedSurvey{
    private String surveyName;
    private String surveyIncentive;
    private String status;
    private String dateApproved;

    public CompletedSurvey(String surveyName, String surveyIncentive, String status, String dateApproved) {
        this.surveyName = surveyName;
        this.surveyIncentive = surveyIncentive;
        this.status = status;
        this.dateApproved = dateApproved;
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
     * Returns the dateApproved value passed to the constructor.
     */
    public String getDateCompleted() {
        return dateApproved;
    }

    public void setDateCompleted(String dateApproved) {
        this.dateApproved = dateApproved;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {this.status = status;}
}
