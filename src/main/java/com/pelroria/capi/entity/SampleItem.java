/*
 * Serializable record, through Model, of one sample respondent: personal, contact, address and
 * profile fields, all kept as strings, plus the survey and panel it belongs to. Fields are public
 * and set directly, with no checks.
 */
package com.pelroria.capi.entity;

public class SampleItem extends Model {

    public String id;
    public String name;
    public String gender;
    public String id_code;
    public String birthday;
    public String cellphone;
    public String fax;
    public String province;
    public String city;
    public String district;
    public String town;
    public String street;
    public String address;
    public String postcode;
    public String education;
    public String profession;
    public String income;
    public String marriage;
    public String company;
    public String position;
    public String service_length;
    public String health;
    public String blood_type;
    public String political_background;
    public String nation;
    public String nationality;
    public String household_register;
    public String interest;
    /**
     * custom1 through custom20 are twenty generic slots, named only by number.
     */
    public String custom1;
    public String custom2;
    public String custom3;
    public String custom4;
    public String custom5;
    public String custom6;
    public String custom7;
    public String custom8;
    public String custom9;
    public String custom10;
    public String custom11;
    public String custom12;
    public String custom13;
    public String custom14;
    public String custom15;
    public String custom16;
    public String custom17;
    public String custom18;
    public String custom19;
    public String custom20;
    public String survey_id;
    public String cooperation;
    public String contact_status;
    public String contact_comments;
    public String panel_id;
    public String number_of_kids;
    public String telephone;
    public String weight;
    public String height;
    public String eyesight;
    public String birth_location;
    public String email;
    /**
     * is_upload is a string here, unlike the int used by the response and location records.
     */
    public String is_upload;
	/**
	 * Starts as null; it is the only field here given an explicit initial value.
	 */
	public String sampleContentJson = null;
}
