/*
 * Holds the targeting data as a PersistableModel and converts it to and from a flat JSON object
 * with the keys gender, birth_date, min_age and max_age. The setters store values as they come,
 * and isValid is the only check, so callers must ask it. parseFromJSON fills every field, using a
 * default for each missing key, and wraps any read failure in a SerializationException.
 */
package com.nornera.android.core.profile;

import com.nornera.android.core.private_.PersistableModel;
import com.nornera.android.core.private_.SerializationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user data that ad requests are targeted with: gender, birth date and an age range (0 for a
 * bound that is not set). Stored encrypted.
 */
public class UserProfile extends PersistableModel {

    private static final int VERSION = 1;

    private Gender gender = Gender.UNDEFINED;
    private Date birthDate;
    private int minAge;
    private int maxAge;

    public enum Gender {
        MALE, FEMALE, UNDEFINED
    }

    public UserProfile() {
        super(VERSION, true);
    }

    public Date getBirthdate() {
        return birthDate;
    }

    /**
     * The birth date as yyyy-MM-dd, or null when none is set.
     */
    public String getFormattedBirthDate() {
        return birthDate == null ? null : dateFormat().format(birthDate);
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        // Null becomes UNDEFINED, so gender is never null; parseToJSON and hashCode both call
        // methods on it.
        this.gender = gender == null ? Gender.UNDEFINED : gender;
    }

    /**
     * Not checked here: setAgeRange(30, 20) is stored as given, and only isValid reports it.
     */
    public void setAgeRange(int minAge, int maxAge) {
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    /**
     * Ages are not negative, a set upper bound is not below the lower one, and the birth date is
     * not in the future.
     */
    public boolean isValid() {
        // Example: 18 and 0 passes, because 0 means no upper bound; 30 and 20 fails; a birth date
        // of tomorrow fails.
        return minAge >= 0 && maxAge >= 0 && (maxAge == 0 || minAge <= maxAge)
                && (birthDate == null || !birthDate.after(new Date()));
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException {
        try {
            JSONObject json = new JSONObject();
            json.put("gender", gender.name());
            // putOpt skips a null value, so with no birth date the key is absent, and
            // parseFromJSON then reads null.
            json.putOpt("birth_date", getFormattedBirthDate());
            json.put("min_age", minAge);
            json.put("max_age", maxAge);
            return json;
        } catch (JSONException e) {
            throw new SerializationException("User profile could not be written", e);
        }
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException {
        try {
            // A missing key gives UNDEFINED. An unknown name makes valueOf throw
            // IllegalArgumentException, which is caught below.
            gender = Gender.valueOf(json.optString("gender", Gender.UNDEFINED.name()));
            // Only the day is kept, in the device's time zone. A birth date with a time of day
            // comes back at midnight and no longer equals the original.
            birthDate = json.has("birth_date") ? dateFormat().parse(json.getString("birth_date")) : null;
            // A missing age reads as 0, which means no bound.
            minAge = json.optInt("min_age");
            maxAge = json.optInt("max_age");
        } catch (JSONException | ParseException | IllegalArgumentException e) {
            throw new SerializationException("User profile could not be read", e);
        }
    }

    private static SimpleDateFormat dateFormat() {
        // A new format per call, because SimpleDateFormat is not safe to share between threads.
        // Locale.US keeps the digits the same whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserProfile)) return false;
        UserProfile that = (UserProfile) o;
        return gender == that.gender && minAge == that.minAge && maxAge == that.maxAge
                && (birthDate == null ? that.birthDate == null : birthDate.equals(that.birthDate));
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal profiles hash alike.
        return ((gender.hashCode() * 31 + (birthDate == null ? 0 : birthDate.hashCode())) * 31 + minAge) * 31 + maxAge;
    }

    @Override
    public String toString() {
        return "UserProfile{gender=" + gender + ", birthDate=" + getFormattedBirthDate()
                + ", minAge=" + minAge + ", maxAge=" + maxAge + "}";
    }

}
