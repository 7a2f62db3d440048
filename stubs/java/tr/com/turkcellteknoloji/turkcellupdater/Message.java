/*
 * Plain stand-in for the updater library's message: this stand-in never has one to show.
 */
package tr.com.turkcellteknoloji.turkcellupdater;

public class Message {
}
