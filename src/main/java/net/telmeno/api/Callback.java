/*
 * Empty hooks for Tools.promptInt: execute(amount) on confirm, execute() after either button.
 */
package net.telmeno.api;

public class Callback {

    public void execute(int amount) {

    }

    public void execute() {

    }

}
