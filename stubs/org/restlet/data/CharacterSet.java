// Stand-in for Restlet 1.1's CharacterSet: the name of a character encoding.
package org.restlet.data;

public class CharacterSet
{
  public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");

  private final String name;

  public CharacterSet(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
