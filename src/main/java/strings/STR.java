package strings;

/** Another name of the string holder {@link Keys.Strings}. */
public class STR extends Keys.Strings {
}
