/*
 * Boxed totals so a missing count stays distinct from a real zero.
 */
package com.wellaren.data.forum;

/** Forum totals; a field is null when the server gives none. */
public class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
