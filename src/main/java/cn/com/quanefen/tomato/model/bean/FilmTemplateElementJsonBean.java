package cn.com.quanefen.tomato.model.bean;

import java.util.List;

/**
 * Parsed form of filmTemplate.filmTemplateElementJson: template version, frame timing of the
 * element slots, and the opening, main ("formal") and end sections.
 */
public class FilmTemplateElementJsonBean {

    public String tver;
    /**
     * Cumulative end frame of each element slot.
     */
    public List<Integer> timeLine;
    public Common common;
    public OpeningInfo openingInfo;
    public FormalInfo formalInfo;
    public EndInfo endInfo;

    public static class Common {
        public int frameRate;
        public int startFrame;
        public int endTotalFrame;
        public int paragraphTotalFrame;
        public int paragraphOverlapFrame;
        /**
         * Text style codes the template supports, e.g. "21", "11".
         */
        public List<String> textElementStyleType;
    }

    public static class OpeningInfo {
        public String openingInfoEnable;
        public List<LeaderPhotoInfo> leaderPhotoInfo;
    }

    /**
     * One opening slot: wordStyle "1" text over photo, "2" text under photo, "3" text only;
     * timeLength in seconds.
     */
    public static class LeaderPhotoInfo {
        public String wordStyle;
        public String timeLength;
    }

    public static class FormalInfo {
        public String formalInfoEnable;
    }

    public static class EndInfo {
        public String endInfoEnable;
    }
}
