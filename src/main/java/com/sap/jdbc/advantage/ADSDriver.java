/*
 * Makes the parent Advantage driver available under this package name, adding no behavior of its
 * own.
 */
package com.sap.jdbc.advantage;

public class ADSDriver extends com.torvilin.jdbc.advantage.ADSDriver{

}
