/*
 * A plain holder for three name/value pairs, numbered 1 to 3, where each name goes with the value
 * of the same number; the class adds no checks, defaults or logic of its own.
 */
package com.zalletia.saas.activity;

/**
 * One expense line of a reimbursement form in OaDetailActivity: three label/value pairs (项目N,
 * 用途N, 金额N).
 */
public class Project {
    /**
     * Every field stays null until its setter runs, and each getter returns exactly the last value
     * set for it.
     */
    private String name1;
    private String value1;
    private String name2;
    private String value2;
    private String name3;
    private String value3;

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }
}
