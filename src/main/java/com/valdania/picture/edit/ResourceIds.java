package com.valdania.picture.edit;

/**
 * Raw view ids used by findCachedView in place of R.id references. Each value must equal the id
 * the resource compiler gave the matching view. Adding, removing or renaming resources can change
 * those ids, so these numbers must be updated with every such change. If they fall out of step,
 * findViewById returns null or the wrong view, and a cast in the activities fails at run time.
 */
public final class ResourceIds {
    /**
     * Names ending in a digit are further ids that share the letter of the name without the digit.
     * Values within a group are not in order and must not be derived from one another.
     */
    public final static int resIdUpperA = 2131230968;
    public final static int resIdUpperA0 = 2131231156;
    public final static int resIdUpperA1 = 2131231383;
    public final static int resIdUpperB = 2131230969;
    public final static int resIdUpperB0 = 2131231157;
    public final static int resIdUpperB1 = 2131231385;
    public final static int resIdUpperC = 2131230978;
    public final static int resIdUpperC0 = 2131231158;
    public final static int resIdUpperC1 = 2131231386;
    public final static int resIdUpperD = 2131230984;
    public final static int resIdUpperD0 = 2131231159;
    public final static int resIdUpperD1 = 2131231389;
    public final static int resIdUpperE = 2131230993;
    public final static int resIdUpperE0 = 2131231160;
    public final static int resIdUpperE1 = 2131231390;
    public final static int resIdUpperF = 2131231001;
    public final static int resIdUpperF0 = 2131231161;
    public final static int resIdUpperG = 2131231008;
    public final static int resIdUpperG0 = 2131231162;
    public final static int resIdUpperH = 2131231009;
    public final static int resIdUpperH0 = 2131231180;
    public final static int resIdUpperI = 2131231011;
    public final static int resIdUpperI0 = 2131231181;
    public final static int resIdUpperJ = 2131231012;
    public final static int resIdUpperJ0 = 2131231186;
    public final static int resIdUpperK = 2131231026;
    public final static int resIdUpperK0 = 2131231187;
    public final static int resIdUpperL = 2131231050;
    public final static int resIdUpperL0 = 2131231188;
    public final static int resIdUpperM = 2131231051;
    public final static int resIdUpperM0 = 2131231189;
    public final static int resIdUpperN = 2131231052;
    public final static int resIdUpperN0 = 2131231190;
    public final static int resIdUpperO = 2131231056;
    public final static int resIdUpperO0 = 2131231191;
    public final static int resIdUpperP = 2131231068;
    public final static int resIdUpperP0 = 2131231192;
    public final static int resIdUpperQ = 2131231069;
    public final static int resIdUpperQ0 = 2131231194;
    public final static int resIdUpperR = 2131231070;
    public final static int resIdUpperR0 = 2131231195;
    public final static int resIdUpperS = 2131231071;
    public final static int resIdUpperS0 = 2131231196;
    public final static int resIdUpperT = 2131231079;
    public final static int resIdUpperT0 = 2131231197;
    public final static int resIdUpperU = 2131231080;
    public final static int resIdUpperU0 = 2131231198;
    public final static int resIdUpperV = 2131231092;
    public final static int resIdUpperV0 = 2131231199;
    public final static int resIdUpperW = 2131231093;
    public final static int resIdUpperW0 = 2131231200;
    public final static int resIdUpperX = 2131231094;
    public final static int resIdUpperX0 = 2131231202;
    public final static int resIdUpperY = 2131231096;
    public final static int resIdUpperY0 = 2131231203;
    public final static int resIdUpperZ = 2131231099;
    public final static int resIdUpperZ0 = 2131231204;
    public final static int resIdLowerA = 2131230797;
    public final static int resIdLowerA0 = 2131231101;
    public final static int resIdLowerA1 = 2131231205;
    public final static int resIdLowerB = 2131230798;
    public final static int resIdLowerB0 = 2131231102;
    public final static int resIdLowerB1 = 2131231206;
    public final static int resIdLowerC = 2131230811;
    public final static int resIdLowerC0 = 2131231103;
    public final static int resIdLowerC1 = 2131231215;
    public final static int resIdLowerD = 2131230818;
    public final static int resIdLowerD0 = 2131231104;
    public final static int resIdLowerD1 = 2131231216;
    public final static int resIdLowerE = 2131230824;
    public final static int resIdLowerE0 = 2131231105;
    public final static int resIdLowerE1 = 2131231217;
    public final static int resIdLowerF = 2131230834;
    public final static int resIdLowerF0 = 2131231106;
    public final static int resIdLowerF1 = 2131231218;
    public final static int resIdLowerG = 2131230845;
    public final static int resIdLowerG0 = 2131231107;
    public final static int resIdLowerG1 = 2131231252;
    public final static int resIdLowerH = 2131230851;
    public final static int resIdLowerH0 = 2131231108;
    public final static int resIdLowerH1 = 2131231270;
    public final static int resIdLowerI = 2131230852;
    public final static int resIdLowerI0 = 2131231109;
    /**
     * Click target that submits the form in FeedbackActivity.
     */
    public final static int feedbackSubmitText = 2131231274;
    public final static int resIdLowerJ = 2131230858;
    public final static int resIdLowerJ0 = 2131231110;
    /**
     * Top bar shared by both activities. It is looked up by this one id in both activity_about_us
     * and activity_feedback, so both layouts must keep it.
     */
    public final static int topBar = 2131231312;
    public final static int resIdLowerK = 2131230861;
    public final static int resIdLowerK0 = 2131231111;
    public final static int resIdLowerK1 = 2131231340;
    public final static int resIdLowerL = 2131230872;
    public final static int resIdLowerL0 = 2131231113;
    public final static int resIdLowerL1 = 2131231341;
    public final static int resIdLowerM = 2131230873;
    public final static int resIdLowerM0 = 2131231114;
    public final static int resIdLowerN = 2131230898;
    public final static int resIdLowerN0 = 2131231115;
    public final static int resIdLowerO = 2131230907;
    public final static int resIdLowerO0 = 2131231116;
    public final static int resIdLowerO1 = 2131231352;
    public final static int resIdLowerP = 2131230908;
    public final static int resIdLowerP0 = 2131231117;
    public final static int resIdLowerP1 = 2131231357;
    public final static int resIdLowerQ = 2131230909;
    public final static int resIdLowerQ0 = 2131231118;
    public final static int serviceDescText = 2131231359;
    public final static int resIdLowerR = 2131230910;
    public final static int resIdLowerR0 = 2131231119;
    public final static int resIdLowerR1 = 2131231360;
    public final static int resIdLowerS = 2131230927;
    public final static int resIdLowerS0 = 2131231120;
    public final static int resIdLowerS1 = 2131231363;
    public final static int resIdLowerT = 2131230929;
    public final static int resIdLowerT0 = 2131231121;
    public final static int resIdLowerT1 = 2131231370;
    public final static int resIdLowerU = 2131230930;
    public final static int resIdLowerU0 = 2131231122;
    public final static int resIdLowerU1 = 2131231372;
    public final static int resIdLowerV = 2131230931;
    public final static int resIdLowerV0 = 2131231123;
    public final static int resIdLowerV1 = 2131231373;
    public final static int resIdLowerW = 2131230936;
    public final static int resIdLowerW0 = 2131231124;
    public final static int resIdLowerW1 = 2131231374;
    public final static int resIdLowerX = 2131230941;
    public final static int resIdLowerX0 = 2131231125;
    public final static int resIdLowerX1 = 2131231380;
    public final static int resIdLowerY = 2131230966;
    public final static int resIdLowerY0 = 2131231154;
    public final static int resIdLowerY1 = 2131231381;
    public final static int resIdLowerZ = 2131230967;
    public final static int resIdLowerZ0 = 2131231155;
    public final static int resIdLowerZ1 = 2131231382;
    /**
     * Filled with a fixed version string in AboutUsActivity, not read from the package info.
     */
    public final static int appVersionText = 2131231346;
    /**
     * Shows the customer service QQ number taken from AppConfig.
     */
    public final static int customerServiceText = 2131231348;
    public final static int top_bar = R.id.top_bar;
    public final static int qib_feedback = R.id.qib_feedback;
    public final static int qib_about = R.id.qib_about;
    public final static int qib_privacy = R.id.qib_privacy;
    public final static int qib_agreement = R.id.qib_agreement;
}
