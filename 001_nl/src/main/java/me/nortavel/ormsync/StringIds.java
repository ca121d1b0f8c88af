/*
 * Holds static int values named for the app name, a hello text, and several kinds of connection
 * error, such as forbidden, not found, unauthorized and technical errors.
 */
package me.nortavel.ormsync;

public final class StringIds {
    public static int app_name=0x7f0b0032;
    public static int connection_error=0x7f0b0038;
    public static int connection_forbidden=0x7f0b0035;
    public static int connection_not_found=0x7f0b0037;
    public static int connection_technical_client_error=0x7f0b003a;
    public static int connection_technical_error=0x7f0b003b;
    public static int connection_technical_server_error=0x7f0b0039;
    public static int connection_unauthorized=0x7f0b0036;
    public static int hello=0x7f0b0031;
}
