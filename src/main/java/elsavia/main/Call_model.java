/*
 * Holds one id string; it is the row type that Call_interface responses are parsed into.
 */
package elsavia.main;

public class Call_model {

    public String id;

    public Call_model(String id) {
        this.id = id;
    }

    public Call_model() {
    }
}
