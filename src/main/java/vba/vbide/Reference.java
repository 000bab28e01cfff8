package vba.vbide;

/**
 * A reference of a macro project to a type library, as References.addFromGuid hands it out once
 * the library is set on the project.
 */
public class Reference {
}
