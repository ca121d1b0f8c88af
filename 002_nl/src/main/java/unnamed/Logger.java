/*
 * Logging contract with four levels; only error carries a throwable.
 */
package unnamed;

public interface Logger {
    public void debug(String sender, String message);
    public void info(String sender, String message);
    public void warn(String sender, String message);
    public void error(String sender, String message, Throwable throwable);
}
