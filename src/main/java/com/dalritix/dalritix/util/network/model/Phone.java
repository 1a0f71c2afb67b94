/*
 * Phone contact entry identified by its number alone.
 */
package com.dalritix.dalritix.util.network.model;

public class Phone{

    public int _id;
    public String number;
    public String name;
    public int contacts_id;
    public int version;
    public String countryCode;

    /**
     * Equality ignores _id, name and the other fields. other is cast to Phone, so any other type
     * throws ClassCastException, and number must be non-null.
     */
    @Override
    public boolean equals(Object other){
        boolean result = false;
        if (other == null) {
            return result;
        }
        if (((Phone) other).number.equals(number)) {
            result = true;
        }
        return result;
    }

    /**
     * Hashes number so that it agrees with equals.
     */
    @Override
    public int hashCode(){
        return number.hashCode();
    }

}
