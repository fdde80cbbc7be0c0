/*
 * Buckets an age into ratings 0, 12, 16 or 18; for example, 17 gives 16.
 */
package com.galvovel.sdk.internal;

public abstract class AgeRatingUtil {
    public static int getAgeRating(int age) {
        return (age < 12) ? 0 : ((age < 16) ? 12 : ((age >= 18) ? 18 : 16));
    }
}
