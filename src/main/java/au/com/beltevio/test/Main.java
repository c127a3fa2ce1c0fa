/*
 * Entry point whose main method ignores its arguments and does nothing.
 */
package au.com.beltevio.test;

public class Main
{
    public static void main(String[] args)
    {
    }
}
