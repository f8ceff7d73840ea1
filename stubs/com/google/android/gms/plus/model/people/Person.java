// Stand-in for Google+'s Person: a profile named after a device account, without image or page.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The profile image's address; none here. */
    public String getImage() {
        // Always null here, where Play services returns a Person.Image object.
        return null;
    }

    public String getUrl() {
        return null;
    }
}
