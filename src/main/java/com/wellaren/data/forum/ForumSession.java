/*
 * Mutable per-module forum state that ForumManager fills and the screens read. The flag helpers
 * treat a missing config as off, except the member-list helper, which reports disabled. Flags
 * count as on only when they are exactly the string "1".
 */
package com.wellaren.data.forum;

/**
 * Forum state of one module: its config, the signed-in user and the server's session token.
 */
public class ForumSession {
    public final long moduleId;
    public Config config;
    public User user;
    public String token;

    /**
     * Only moduleId is set here; config, user and token stay null until ForumManager loads or
     * signs in.
     */
    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        // Depends on user alone; a leftover or cleared token does not change the answer.
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        // Both checks keep null safe: no config or a null flag gives false, and "true" or "01"
        // count as off too.
        return config != null && "1".equals(config.guestSearchFlag);
    }

    /** True unless the config has its member list flag "1". */
    public boolean isMemberListDisabled() {
        return config == null || !"1".equals(config.memberListFlag);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageFlag);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationFlag);
    }

    /** Forum settings; each flag is "1" when on. */
    public static class Config {
        public String guestPeopleFlag;
        public String signUpFlag;
        public String guestSearchFlag;
        public String memberListFlag;
        public String messageFlag;
        public String conversationFlag;
    }

    public static class User {
        public String userName;
        public String avatarUrl;
        public long userId;
    }
}
