package strings;

/** Another name of the string holder {@link Keys.Strings}. */
public class StringDecoder extends Keys.Strings {
}
