package stub.backend;

/** The back end's account calls and its users (see Backend). */
public class Accounts {

    public Accounts(Backend backend) {
    }
}
