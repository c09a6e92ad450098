/*
 * Splits a string on a single delimiter character, treating runs of delimiters as one separator
 * and ignoring leading and trailing ones. hasMoreElements looks ahead without moving the position,
 * and nextToken consumes one token. hasMore, next and nextElement simply delegate to those two.
 * Example: "a,,b," with ',' yields "a" and "b", after which hasMore is false.
 */
package com.garsazo.common.util;

import java.util.Enumeration;
import java.util.Objects;

public class Tokenizer implements Enumeration
{
  private String              text;
  private int                 position;
  private char                delimiter;

  public Tokenizer( String inputString, char delimiter )
  {
    Objects.requireNonNull( inputString );

    this.position   = 0;
    this.delimiter  = delimiter;
    this.text       = inputString;
  }
  
  public synchronized boolean hasMore()
  {
	  return hasMoreElements();
  }

  public synchronized String next()
  {
    return nextToken();
  }
  
  @Override
  public synchronized boolean hasMoreElements()
  {
	  int c = position;
	  
	  while( c < text.length() )
	  {
		  if( text.charAt( c ) != delimiter )
			  break;

		  c++;
	  }

	  return (c < text.length());
  }
  

  /**
   * Skips delimiters, then collects characters up to the next delimiter or the end. Once tokens
   * are exhausted it returns an empty string, not null.
   */
  public synchronized String nextToken()
  {
    StringBuffer buf;

    buf = new StringBuffer();

    try
    {
      // Returns empty string if no more tokens.
      //
      while( position < text.length() )
      {
            if( text.charAt( position ) != delimiter )
                break;
            else
                position++;
      }

      while( position < text.length() )
      {
            char ch = text.charAt( position );
            if( ch == delimiter )
                break;
            else
                buf.append( ch );

            position++;
      }

      // At the end of the text this moves position past the length, which hasMoreElements and
      // later calls treat as exhausted.
      position++;  // Get past the delimiter
    }
    catch( Exception e )
    {
    }

    return buf.toString();
  }

  @Override
  public Object nextElement() 
  {
	  return nextToken();
  }
}
