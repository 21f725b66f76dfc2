package stub.backend;

/** The back end's surveys calls (see Backend). */
public class Surveys {

    public Surveys(Backend backend, Accounts accounts) {
    }
}
