/*
 * Gives a field's character content as a reader, along with its length and a file name.
 */
package ru.dorrara.fxpdoc.control;

import java.io.Reader;

/**
 * Символьное содержимое поля
 * 
 */
public interface ICharacterData
{
    public Reader getCharacterStream() throws Exception;
    
    public long length();
    
    public String getFileName();
}
