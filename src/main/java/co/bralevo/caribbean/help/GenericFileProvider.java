package co.bralevo.caribbean.help;

import android.support.v4.content.FileProvider;

/**
 * GenericFileProvider used for providing paths to our (valid) shareable files
 * instead of 'file://' Uri
 */
public class GenericFileProvider extends FileProvider {
}
