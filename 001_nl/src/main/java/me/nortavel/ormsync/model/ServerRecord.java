/*
 * Read-only contract for a record with a name, numeric id and password.
 */
package me.nortavel.ormsync.model;

public interface ServerRecord {

    String getName();
    long getId();
    String getPassword();

}
