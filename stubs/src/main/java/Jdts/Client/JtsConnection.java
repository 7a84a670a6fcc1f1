// Stand-in for the maker's transaction-server client library (Jdts), which no registry serves:
// an open connection handle; callers pass null to let each call connect on its own.
package Jdts.Client;

public class JtsConnection {
}
