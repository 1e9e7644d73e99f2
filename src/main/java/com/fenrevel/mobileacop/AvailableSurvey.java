/*
 * Holds one survey a user can take: its name, incentive and link, each kept as a plain string and
 * changed only through the setters.
 */
package com.fenrevel.mobileacop;

public class AvailableSurvey {
    private String surveyName;
    private String surveyUrl;
    private String surveyIncentive;

    /**
     * Arguments come as name, incentive, URL, which differs from the field order; all three are
     * strings, so swapping two still compiles.
     */
    public AvailableSurvey(String surveyName, String surveyIncentive, String surveyUrl) {
        this.surveyName = surveyName;
        this.surveyIncentive = surveyIncentive;
        this.surveyUrl = surveyUrl;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyIncentive() { return surveyIncentive; }

    public void setSurveyIncentive(String surveyIncentive) { this.surveyIncentive = surveyIncentive; }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }
}
