// Stand-in for Restlet 1.1's Language: the language of a representation (the plugin sets none).
package org.restlet.data;

public class Language
{
}
