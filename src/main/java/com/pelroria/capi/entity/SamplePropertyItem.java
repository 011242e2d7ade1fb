/*
 * Describes one sample field for a panel by name and label; isRequired starts false.
 */
package com.pelroria.capi.entity;

public class SamplePropertyItem extends Model {

	 public String panel_id;
     public String id;
     public String field_name;
     public String field_desc;
     public boolean isRequired = false;

}
