package co.midalor.sdk.internal.dao;

/**
 * Entity for a Rave leaderboard; highScore is the user's best score (table LEADERBOARD).
 */
public class Leaderboard {

    private String key;
    private String name;
    private Long highScore;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getHighScore() {
        return highScore;
    }

    public void setHighScore(Long highScore) {
        this.highScore = highScore;
    }
}
