package stub.backend;

/** The back end's rewards calls (see Backend). */
public class Rewards {

    public Rewards(Backend backend, Accounts accounts) {
    }
}
