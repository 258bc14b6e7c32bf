/*
 * Reply to netAgreement: a status and a policy with title, content, href and name arrays.
 */
package com.fentador.jianyu.http.entity;

public class PolicyEntity {

    public Policy data;
    public int    status;

    public static class Policy {
        public String   title;
        public String   content;
        public String[] href;
        public String[] name;
    }
}
