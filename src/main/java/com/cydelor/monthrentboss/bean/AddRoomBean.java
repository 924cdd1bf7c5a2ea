package com.cydelor.monthrentboss.bean;

/**
 * Reply of adding or editing a room; only status and message are read.
 */
public class AddRoomBean extends StatusBean {
}
