/*
 * Gives the ads module its own user profile type that wraps a core UserProfile. Every value, JSON
 * conversion and persistence call is delegated to that core profile. The public constructors
 * funnel into one that builds a fresh core profile and applies gender, birth date and age range in
 * that order. When no range is given, AGE_UNDEFINED is used for both bounds. The nested Gender
 * enum converts between this module's genders, the core genders and their string values, and
 * static helpers read or clear the stored profile without an existing instance.
 */
package com.nornera.android.ads.profile;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.PersistableModel;
import com.nornera.android.core.private_.SerializationException;

import java.util.Date;

import org.json.JSONObject;

/**
 * This class shares its simple name with the core profile class, so that class is always written
 * fully qualified here.
 */
public class  UserProfile extends PersistableModel
{
    /**
     * Used as both the minimum and maximum age when no range is given.
     */
    public static final int AGE_UNDEFINED = 0;

    private static final String UNIQUE_NAME = "UserProfile";

    private static final int VERSION = 0;

    private static final long serialVersionUID = -1436729049804573382L;

    private static final boolean CRYPTOGRAPHY_ENABLED = true;

    private static final String VALUE_GENDER_MALE = "masculine";

    private static final String VALUE_GENDER_FEMALE = "feminine";

    private static final String VALUE_GENDER_UNDEFINED = "undefined";

    private com.nornera.android.core.profile.UserProfile userProfile;

    public UserProfile()
    {
        this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    /**
     * Wraps the given core profile as it is; getSavedProfile relies on this to expose a freshly
     * restored profile.
     */
    protected UserProfile(com.nornera.android.core.profile.UserProfile userProfile)
    {
        super(VERSION, CRYPTOGRAPHY_ENABLED);
        this.userProfile = userProfile;
    }

    public UserProfile(Gender gender, @Nullable Date birthDate)
    {
        this(gender, birthDate, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    public UserProfile(Gender gender, int minAge, int maxAge)
    {
        this(gender, null, minAge, maxAge);
    }

    private UserProfile(Gender gender, @Nullable Date birthDate, int minAge, int maxAge)
    {
        super(VERSION, CRYPTOGRAPHY_ENABLED);
        userProfile = new com.nornera.android.core.profile.UserProfile();
        setGender(gender);
        setBirthdate(birthDate);
        setAgeRange(minAge, maxAge);
    }

    @Nullable
    public static UserProfile getSavedProfile(Context context)
    {
        // The core profile's restore result decides the return value: on false the wrapper is
        // dropped and null is returned.
        com.nornera.android.core.profile.UserProfile coreUserProfile = new com.nornera.android.core.profile.UserProfile();
        boolean wasRestored = coreUserProfile.restore(context);
        UserProfile savedProfile = new UserProfile(coreUserProfile);

        return wasRestored ? savedProfile : null;
    }

    public static boolean clearSavedProfile(Context context)
    {
        // A fresh core instance is enough to clear the stored profile, so nothing needs to be
        // loaded first.
        com.nornera.android.core.profile.UserProfile coreUserProfile = new com.nornera.android.core.profile.UserProfile();
        return coreUserProfile.clear(context);
    }

    @Nullable
    public Date getBirthdate()
    {
        return userProfile.getBirthdate();
    }

    protected String getFormattedBirthDate()
    {
        return userProfile.getFormattedBirthDate();
    }

    public void setBirthdate(@Nullable Date birthDate)
    {
        userProfile.setBirthDate(birthDate);
    }

    public Gender getGender()
    {
        return Gender.genderFromCoreGender(userProfile.getGender());
    }

    public void setGender(Gender gender)
    {
        userProfile.setGender(Gender.coreGenderFromGender(gender));
    }

    public void setAgeRange(int minAge, int maxAge)
    {
        userProfile.setAgeRange(minAge, maxAge);
    }

    public int getMinAge()
    {
        return userProfile.getMinAge();
    }

    public int getMaxAge()
    {
        return userProfile.getMaxAge();
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return userProfile.parseToJSON();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws SerializationException
    {
        userProfile.parseFromJSON(jsonObject);
    }

    public enum Gender
    {
        MALE(VALUE_GENDER_MALE), FEMALE(VALUE_GENDER_FEMALE), UNDEFINED(VALUE_GENDER_UNDEFINED);

        private final String value;

        Gender(String value)
        {
            this.value = value;
        }

        public static Gender genderFromValue(String value)
        {
            // Unknown strings map to UNDEFINED. The value must not be null, because a switch on a
            // null String throws NullPointerException.
            switch (value)
            {
                case VALUE_GENDER_MALE:
                    return MALE;
                case VALUE_GENDER_FEMALE:
                    return FEMALE;
                case VALUE_GENDER_UNDEFINED:
                default:
                    return UNDEFINED;
            }
        }

        protected static Gender genderFromCoreGender(com.nornera.android.core.profile.UserProfile.Gender coreGender)
        {
            // Any core gender other than MALE or FEMALE maps to UNDEFINED, and a null coreGender
            // throws NullPointerException.
            switch (coreGender)
            {
                case MALE:
                    return MALE;
                case FEMALE:
                    return FEMALE;
                default:
                    return UNDEFINED;
            }
        }

        protected static com.nornera.android.core.profile.UserProfile.Gender coreGenderFromGender(Gender gender)
        {
            // UNDEFINED maps to the core UNDEFINED. A null gender throws NullPointerException, so
            // setGender(null) throws too.
            switch (gender)
            {
                case MALE:
                    return com.nornera.android.core.profile.UserProfile.Gender.MALE;
                case FEMALE:
                    return com.nornera.android.core.profile.UserProfile.Gender.FEMALE;
                default:
                    return com.nornera.android.core.profile.UserProfile.Gender.UNDEFINED;
            }
        }

        public String getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            // Returns the string value; for example, MALE gives "masculine", which genderFromValue
            // turns back into MALE.
            return value;
        }
    }

    @Override
    public boolean save(Context context)
    {
        return userProfile.save(context);
    }

    @Override
    public boolean restore(Context context)
    {
        return userProfile.restore(context);
    }

    @Override
    public boolean clear(Context context)
    {
        return userProfile.clear(context);
    }

    public boolean isSaved(Context context)
    {
        return userProfile.isSaved(context);
    }

    public boolean isValid()
    {
        return userProfile.isValid();
    }

    @Override
    protected void onUpgrade(int version, String json)
    {

    }

    @Override
    protected void onDowngrade(int version, String json)
    {

    }

    @Override
    public String toString()
    {
        return userProfile.toString();
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        // Equality requires the exact same class and equal wrapped core profiles. hashCode
        // delegates to the same object, so the two methods stay consistent.
        UserProfile that = (UserProfile) o;
        return that.userProfile.equals(userProfile);

    }

    @Override
    public int hashCode()
    {
        return userProfile.hashCode();
    }

    @Override
    public String getUniqueName()
    {
        return UNIQUE_NAME;
    }

}
