/*
 * Holds the UI strings that NH_SettingsResult reads from its "lang_array" block. Each field's JSON
 * key is the phrase itself, and its default is usually that same phrase, so any key the server
 * omits keeps its built-in text while a key it sends replaces it. Keys must match the server's
 * text exactly, including case, punctuation and spacing. Editing a default string leaves the key
 * unchanged.
 */
package com.daltevel.laagersv03.Results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This class is to store language strings sent by ServerSettings
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_language {

    public @JsonProperty("testify") String testify = "testify";
    public @JsonProperty("Menu") String menu = "Menu";
    /**
     * The key includes the trailing three dots; a server key without them counts as unknown and is
     * ignored, leaving this default.
     */
    public @JsonProperty("Please wait...") String pleaseWait = "Please wait...";
    public @JsonProperty("The data are updated") String dataAreUpdated = "The data are updated";
    public @JsonProperty("More") String more ="More";
    /**
     * From here through "Later next year" the keys are relative date labels: past ones first, then
     * future ones starting at "Tomorrow".
     */
    public @JsonProperty("all-day") String allDay = "all-day";
    public @JsonProperty("Tip") String tip = "Tip";
    public @JsonProperty("This feed has been deleted") String feedDeleted = "This feed has been deleted";
    public @JsonProperty("The event has been removed from the calendar.") String eventRemoved = "The event has been removed from the calendar.";
    public @JsonProperty("The event was added to the calendar.") String eventAdded = "The event was added to the calendar.";
    public @JsonProperty("Today") String today = "Today";
    public @JsonProperty("Yesterday") String yesterday = "Yesterday";
    public @JsonProperty("The day before yesterday") String dayBeforeYesterday = "The day before yesterday";
    public @JsonProperty("This week") String thisWeek = "This week";
    public @JsonProperty("Last week") String lastWeek = "Last week";
    public @JsonProperty("The week before last") String weekBeforeLast = "The week before last";
    public @JsonProperty("Last month") String lastMonth = "Last month";
    public @JsonProperty("This month") String thisMonth = "This month";
    public @JsonProperty("Second last month") String secondLastMonth = "Second last month";
    /**
     * "Before two months" fills beforeTwoMonth, and "Over two months" further down fills
     * overTwoMonth.
     */
    public @JsonProperty("Before two months") String beforeTwoMonth = "Before two months";
    public @JsonProperty("This year") String thisYear = "This year";
    public @JsonProperty("Last year") String lastYear = "Last year";
    public @JsonProperty("Older than last year") String olderThanLastYear = "Older than last year";
    public @JsonProperty("Tomorrow") String tomorrow = "Tomorrow";
    public @JsonProperty("The day after tomorrow") String dayAfterTomorrow = "The day after tomorrow";
    public @JsonProperty("Next week") String nextWeek = "Next week";
    public @JsonProperty("The week after next") String weekAfterNext = "The week after next";
    public @JsonProperty("Next month") String nextMonth = "Next month";
    public @JsonProperty("Over the next month") String overNextMonth = "Over the next month";
    public @JsonProperty("Over two months") String overTwoMonth = "Over two months";
    public @JsonProperty("Next year") String nextYear = "Next year";
    public @JsonProperty("Later next year") String laterNextYear = "Later next year";
    public @JsonProperty("Cancel") String cancel = "Cancel";
    public @JsonProperty("Finished") String finished = "Finished";
    /**
     * "Comment" and "Comments" are distinct keys, mapped to the fields comment and comments.
     */
    public @JsonProperty("Comment") String comment = "Comment";
    public @JsonProperty("Show") String show = "Show";
    public @JsonProperty("Comments") String comments = "Comments";
    /**
     * This key is lowercase, unlike most others, and matching is case-sensitive, so "Required"
     * would not fill it.
     */
    public @JsonProperty("required") String required = "required";
    public @JsonProperty("Name") String name = "Name";
    public @JsonProperty("The e-mail address is not correct") String emailNotCorrect = "The e-mail address is not correct";
    public @JsonProperty("Please enter your name.") String enterName = "Please enter your name.";
    public @JsonProperty("Please enter your comment.") String enterComment = "Please enter your comment.";
    /**
     * The key has a space before the dots, unlike "Please wait..." and "Loading...".
     */
    public @JsonProperty("Comments are being loaded ...") String commentsAreLoaded = "Comments are being loaded ...";
    public @JsonProperty("Clock") String clock = "Clock";
    public @JsonProperty("Welcome to") String welcomeTo = "Welcome to";
    /**
     * The key "There was an error." fills a field named error, which has nothing to do with the
     * errorItem blocks in the result classes.
     */
    public @JsonProperty("There was an error.") String error = "There was an error.";
    public @JsonProperty("Redeem") String redeem = "Redeem";
    public @JsonProperty("Add event to calendar") String addEvent = "Add event to calendar";
    /**
     * The field is spelled addToCalender while the key says "calendar"; renaming the field does
     * not change the key.
     */
    public @JsonProperty("Add to calendar") String addToCalender = "Add to calendar";
    public @JsonProperty("Remove event from calendar") String removeEvent = "Remove event from calendar";
    public @JsonProperty("from") String from = "from";
    public @JsonProperty("to") String to = "to";
    public @JsonProperty("starting at") String startingAt = "starting at";
    public @JsonProperty("Reply") String reply = "Reply";
    /**
     * The whole sentence serves as the key, so any change in the server's wording makes it unknown
     * and this default stays.
     */
    public @JsonProperty("You have the location services for the app disabled. You can turn them back on in the settings of the device.") String locationServiceDisabled = "You have the location services for the app disabled. You can turn them back on in the settings of the device.";
    public @JsonProperty("Login") String login = "Login";
    public @JsonProperty("Logout") String logout = "Logout";
    public @JsonProperty("Username") String username = "Username";
    public @JsonProperty("Password") String password = "Password";
    public @JsonProperty("The input is incomplete") String inputIncomplete = "The input is incomplete";
    public @JsonProperty("Thanks") String thanks = "Thanks";
    public @JsonProperty("No set up email account.") String noEmailAccount = "No set up email account.";
    public @JsonProperty("No set up twitter account.") String noTwitterAccount = "No set up twitter account.";
    public @JsonProperty("Recent content could not be accessed. Please connect your device to the internet and try again.") String noConnection = "Recent content could not be accessed. Please connect your device to the internet and try again.";
    public @JsonProperty("Select which categories to receive push-notifications from:") String pushCenterText = "Select which categories to receive push-notifications from:";
    /**
     * Unlike most entries, the key and default here are German phrases; they fill the field
     * toComment.
     */
    public @JsonProperty("Kommentar abgegeben") String toComment = "Kommentar abgegeben";
    public @JsonProperty("OK") String ok = "OK";
    public @JsonProperty("E-Mail") String email = "E-Mail";
    public @JsonProperty("Pull to refresh...") String pullToRefresh = "Pull to refresh...";
    public @JsonProperty("Loading...") String loading = "Loading...";
    /**
     * The key "Notifications" fills the field pushCenter, while pushCenterText above holds the
     * longer prompt.
     */
    public @JsonProperty("Notifications") String pushCenter = "Notifications";
    public @JsonProperty("Updating Data.") String updatingData = "Updating Data.";
    /**
     * The key and default are the German word "Teilen", filling the field share.
     */
    public @JsonProperty("Teilen") String share = "Teilen";
    public @JsonProperty("Send mail...") String sendMail = "Send mail...";
    public @JsonProperty("Events") String events = "Events";
    /**
     * Here the key "ChangeUrl" differs from its default "Change Backend Url", so the server must
     * send "ChangeUrl" to replace it.
     */
    public @JsonProperty("ChangeUrl") String menue_changeBackendUrl = "Change Backend Url";
}
