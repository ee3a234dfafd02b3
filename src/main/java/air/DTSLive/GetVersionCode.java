/*
 * Prints the fixed version string 9.2.1 to standard output when run.
 */
package air.DTSLive;

public class GetVersionCode {
	public static void main(String[] args) {
		System.out.println("9.2.1");
	}
}
