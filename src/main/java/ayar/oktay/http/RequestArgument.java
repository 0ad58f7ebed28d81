/*
 * Holds one form field's name and value, set once at construction and readable within the package.
 */
package ayar.oktay.http;

/**
 * One form field of a POST, PUT or DELETE request.
 */
public class RequestArgument {
    final String parameter;
    final String value;

    public RequestArgument(String parameter, String value) {
        this.parameter = parameter;
        this.value = value;
    }
}
