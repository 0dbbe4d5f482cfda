/*
 * Models an error code, one postanswer id, and a list of Integer status values.
 */
package com.elvolix.dada.model;

import java.util.List;

public class RewardStatus {

    public int error_code;
    public int postanswer_id;
    public List<Integer> status;
}
