/*
 * Cuts GIF sheets into 20 by 20 pixel tiles and writes each tile as a numbered GIF file under
 * textures/, numbering on from how many entries a texture folder already holds. One lazily created
 * instance keeps those counts in the static MAX_BLOCK and MAX_GROUND and owns one progress window.
 * Each batch method recounts, extracts with the window showing, recounts again so the counts
 * include the new tiles, and then disposes of the window.
 */
package tol.utils;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class TextureManager
{

	private TextureManager() 
	{
	computeMaxValues();
	}

	/**
	 * A folder that does not exist or cannot be listed gives a null list and so a count of 0;
	 * every entry is counted, not only GIF files.
	 */
	private void computeMaxValues()
	{
	//compute how many items in textures/block1 
		
		System.out.println("Computing num textures : ");
		
	File f = new File("textures/block1/");
	
	if(f != null && f.list() != null)
	{	
	MAX_BLOCK = f.list().length;
	}
	else
	{
	MAX_BLOCK = 0;	
	}
	
	System.out.println("Size computed for blocks : " + MAX_BLOCK);
	
	f = new File("textures/ground/");
	
	if(f != null && f.list() != null)
	{
	MAX_GROUND = f.list().length;	
	}
	else
	{
	MAX_GROUND = 0;	
	}
	
	System.out.println("Size computed for grounds: " + MAX_GROUND);
	
	}
	
	
	private static TextureManager handle = null;
	
	public static int MAX_BLOCK = 0;
	public static int MAX_GROUND = 0;
	
	
	public static TextureManager getHandle()
	{
		if(handle == null)
		{
		handle = new TextureManager();	
		}
		
		return handle;
	}
	
	/**
	 * This window is built with the instance, and its constructor makes it visible, so it appears
	 * as soon as getHandle is first called.
	 */
	TextureImporterProgressBar textImp = new TextureImporterProgressBar();
	
	
	
	BufferedImage imageBuffered;
	
	public void importBlockTexturesBatch(String block1Gif, String block2Gif, String block3Gif)
	{
	
	textImp.setVisible(true);
		
	computeMaxValues();
	
	// The block1 count alone is the start for all three sheets, so tile n of each sheet gets the
	// same file number in block1, block2 and block3.
	int maxBlock = MAX_BLOCK;
	
	extractTexturesFromGif(maxBlock,block1Gif,"textures/block1/");
	
	extractTexturesFromGif(maxBlock,block2Gif,"textures/block2/");
	
	extractTexturesFromGif(maxBlock,block3Gif,"textures/block3/");
	
	computeMaxValues();
	
	textImp.dispose();
	}
	
	public void importGroundTexturesBatch(String groundGif)
	{
	
	textImp.setVisible(true);
	
	computeMaxValues();
	
	extractTexturesFromGif(MAX_GROUND,groundGif,"textures/ground/");
	
	computeMaxValues();
	
	textImp.dispose();
	}
	
	
	/**
	 * Tiles are read left to right, then top to bottom, and named from currentImageNumber upward:
	 * a 60 by 40 sheet with a start of 5 gives 5.gif to 7.gif for the top row and 8.gif to 10.gif
	 * for the next. Only the first image in the file is used, and any error is printed and ends
	 * the run, keeping the tiles already written.
	 */
	public void extractTexturesFromGif(int currentImageNumber, String inputFile, String outputDirectory)
	{
		
	
		try
		{
        
		 Iterator readers = ImageIO.getImageReadersByFormatName("gif"); 
		 ImageReader reader = (ImageReader) readers.next();
		 
		 Iterator writers = ImageIO.getImageWritersByFormatName("gif");
		 ImageWriter writer = (ImageWriter)writers.next();
		 
		 int imageCount = currentImageNumber;
         
		 if(!outputDirectory.endsWith("/"))
		 {
		 outputDirectory = outputDirectory + "/";
		 }
		 
		 File dir = new File(outputDirectory);
	               
		 if(dir.exists() == false)
		 { 
			 // mkdir makes only the last folder of the path, so its parent folder must already
			 // exist.
			 dir.mkdir();
		 }
	     
	     File source = new File(inputFile);
	     
	     ImageInputStream iis = ImageIO.createImageInputStream(source);
	     reader.setInput(iis, true);
	     
		textImp.init(0,reader.getHeight(0),"Extracting " + inputFile + " to " + outputDirectory);
		
		//cut the image into 20x20 tiles
		for(int j = 0; j < reader.getHeight(0); j = j + 20)
		{
			for(int i = 0; i < reader.getWidth(0); i = i + 20)
			{
			ImageReadParam param = reader.getDefaultReadParam();
			
            Rectangle rect = new Rectangle(i,j,20,20);
            
            param.setSourceRegion(rect);
            
            BufferedImage bi = reader.read(0, param);
            
            File f = new File(outputDirectory + imageCount + ".gif");
            
            ImageOutputStream ios = ImageIO.createImageOutputStream(f);	
            
            writer.setOutput(ios);
            
            writer.write(bi);
            ios.close();
            
            imageCount = imageCount + 1; 
            
            // The bar's range is the sheet height and its value is the top edge of the current
            // row, so it stays put for a whole row.
            textImp.update(j,outputDirectory + (imageCount - 1) + ".gif");
			}	
		   }
		iis.close();
		reader.dispose();
		}
		catch(Exception e)
		{
		e.printStackTrace();
		}
		
	}
	
	public static void main(String[] args)
	{
		if(args.length == 4 && "BLOCK".equals(args[0]))
		{
		//extract out blocks
			String path1 = args[1];
			String path2 = args[2];
			String path3 = args[3];
			
			System.out.println("Importing blocks from " + path1 + ", " + path2 + ", " + path3);
			
			TextureManager.getHandle().importBlockTexturesBatch(path1,path2,path3);
		}
		else if(args.length == 2 && "GROUND".equals(args[0]))
		{
			String path = args[1];
			
			System.out.println("Importing grounds from " + path);
		
			TextureManager.getHandle().importGroundTexturesBatch(path);
		}
		else
		{
			System.out.println("SYNTAX:\t TextureManager BLOCK path1 path2 path3");
			System.out.println("\t TextureManager GROUND path");
		}
	}
}
