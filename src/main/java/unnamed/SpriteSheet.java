/*
 * Rebuilds sprite frames from a packed resource: loadSheet reads the header, palettes and
 * per-frame records, and encodePng wraps each frame's stored pixel data in a generated
 * indexed-colour PNG, using writeChunk and the shared CRC table. buffer and pos are working state
 * shared by those three methods, and loadSheet sets them before decoding and drops buffer
 * afterwards. Frames that point at another frame's id share that frame's image and draw only their
 * own source rectangle, and drawFrame later paints one frame relative to its offsets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.a.a.e;
import javax.a.a.f;

public final class SpriteSheet {
  // CRC-32 lookup table for the PNG chunks
  private static int[] crcTable;
  
  static {
	  crcTable = new int[256];
	  // Each entry is byte i shifted through eight reflected CRC-32 steps, so writeChunk can then
	  // process a whole byte with one lookup.
	  for (int i = 0; i < 256; i++) {
		  int crc = i;
		  for (int k = 8; --k >= 0;) {
			  if ((crc & 1) != 0) {
				  crc = 0xedb88320 ^ crc >>> 1;
			  } else {
				  crc >>>= 1;
			  }
		  }
		  crcTable[i] = crc;
	  }
  }
  
  public Frame[] frames;
  
  private int pos;
  
  private byte[] buffer;
  
  /**
   * PNG stores lengths and sizes most significant byte first, which is why the shifts run from 24
   * down to 0.
   */
  private final void writeInt(int position, int value) {
    buffer[position] = (byte)(value >>> 24);
    buffer[position + 1] = (byte)(value >>> 16);
    buffer[position + 2] = (byte)(value >>> 8);
    buffer[position + 3] = (byte)value;
  }
  
  /**
   * The caller must already have placed the data at pos + 8. Here the length goes at pos, the type
   * at pos + 4 and the CRC over type plus data after them, and pos moves past all three. For IHDR
   * with length 13 at pos 8, the CRC lands at 29 and pos becomes 33.
   */
  private void writeChunk(String type, int length) {
	  writeInt(pos, length);
	  System.arraycopy(type.getBytes(), 0, buffer, pos + 4, 4);
	  int crc32Position = pos + length + 8;
	  int crc32 = -1;
	  int start = pos + 4;
	  int end = length + 4;
	  for (int i = start; --end >= 0;) {
		  crc32 = crcTable[(crc32 ^ buffer[i++]) & 0xff] ^ crc32 >>> 8;
	  }
	  writeInt(crc32Position, crc32 ^ 0xffffffff);
	  pos += (length + 12);
  }
  
  // Builds an indexed-colour PNG in memory and decodes it into an image.
  private f encodePng(int width, int height, byte[] palette, int transparency, DataInputStream dataInputStream, int dataLength) {
	  boolean resetPosition = false;
	  // When called without a buffer, a temporary one is made and dropped at the end. loadSheet
	  // instead supplies one buffer that is reused for every frame.
	  if (buffer == null) {
		  buffer = new byte[10240];
		  pos = 0;
		  resetPosition = true;
	  }
	  // PNG signature
	  writeInt(0, 0x89504e47);
	  writeInt(4, 0x0d0a1a0a);
	  pos = 8;
	  writeInt(pos + 8, width);
	  writeInt(pos + 12, height);
	  // These are the IHDR fields: bit depth 8, colour type 3 (palette indexed), then compression,
	  // filter and interlace all 0.
	  buffer[pos + 16] = 8;
	  buffer[pos + 17] = 3;
	  buffer[pos + 18] = 0;
	  buffer[pos + 19] = 0;
	  buffer[pos + 20] = 0;
	  writeChunk("IHDR", 13);
	  System.arraycopy(palette, 0, buffer, pos + 8, palette.length);
	  writeChunk("PLTE", palette.length);
	  // Palette entries below transparency get alpha 0xFF and the entry at transparency gets 0, so
	  // for 2 the tRNS data is FF FF 00 with length 3.
	  if (transparency != -1) {
		  int i = 0;
		  for (;i < transparency; i++) {
			  buffer[pos + 8 + i] = -1;
		  }
		  buffer[pos + 8 + i] = 0;
		  writeChunk("tRNS", transparency + 1);
	  }
	  // The 24 spare bytes cover the 12 bytes of framing for IDAT and the 12 for IEND. Only the
	  // bytes before pos are copied into the larger array.
	  if (pos + dataLength + 24 > buffer.length) {
		  byte[] tmp = buffer;
		  buffer = new byte[pos + dataLength + 24];
		  System.arraycopy(tmp, 0, buffer, 0, pos);
		  System.gc();
	  }
	  try {
		  // The stored bytes become the IDAT payload unchanged, so they must already be compressed
		  // PNG scanline data for this width, height and depth.
		  Assets.readFully(dataInputStream, buffer, pos + 8, dataLength);
	  } catch (IOException e) {

	  }
	  writeChunk("IDAT", dataLength);
	  writeChunk("IEND", 0);
	  f ret = f.a(buffer, 0, pos);
	  if (resetPosition) {
		  buffer = null;
		  System.gc();
	  }
	  return ret;
  }
  
  public final SpriteSheet load(String fileName) throws IOException {
    return loadSheet(fileName, null, -1, -1);
  }
  
  public final SpriteSheet loadSheet(String dataFileName, String imageFileName, int idFrom, int idTo) 
  throws IOException {
    InputStream inputStream;
    pos = 0;
    buffer = new byte[10240];
    if ((inputStream = getClass().getResourceAsStream(dataFileName)) != null) {
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      int metaSize = dataInputStream.readByte();
      byte paletteCount = dataInputStream.readByte();
      int frameCount = dataInputStream.readShort();
      byte partCount = dataInputStream.readByte();
      if (metaSize > 4) {
        dataInputStream.skipBytes(metaSize - 4);
      }
      this.frames = new Frame[frameCount];
      short[] refIds = new short[frameCount];
      byte[][] palettes;
      short[] transparentColors;
      int i;
      if (imageFileName == null) {
    	  palettes = new byte[paletteCount][];
    	  transparentColors = new short[paletteCount];
    	  for (i = 0; i < paletteCount; i++) {
    		  // The stored count is one less than the number of colours, so 255 gives 256 RGB
    		  // triples.
    		  int paletteSize = (dataInputStream.readByte() & 0xFF) + 1;
    		  palettes[i] = new byte[paletteSize * 3];
    		  Assets.readFully(dataInputStream, palettes[i], 0, palettes[i].length);
    		  transparentColors[i] = dataInputStream.readShort();
    	  }
      } else {
    	  for (i = 0; i < paletteCount; i++) {
    		  int paletteSize = (dataInputStream.readByte() & 0xFF) + 1;
    		  // With a separate image file, the palettes in the data file are skipped (three bytes
    		  // per colour plus the two-byte transparency index). Every frame then uses the single
    		  // palette from that file.
    		  dataInputStream.skipBytes(paletteSize * 3 + 2);
    	  }
    	  palettes = new byte[1][];
    	  transparentColors = new short[1];
    	  if ((inputStream = getClass().getResourceAsStream(imageFileName)) != null) {
    		  DataInputStream ds = new DataInputStream(inputStream);
    		  transparentColors[0] = ds.readShort();
    		  int paletteSize = ds.readByte() & 0xFF;
    		  // In the image file a count of 0 stands for 256 colours.
    		  if (paletteSize == 0) paletteSize = 256;
    		  palettes[0] = new byte[paletteSize * 3];
    		  Assets.readFully(ds, palettes[0], 0, palettes[0].length);
    		  ds.close();
    	  } 
      } 
      i = 0;
      int j;
      for (j = 0; j < frameCount; j++) {
        Frame frame = new Frame();
        frame.id = dataInputStream.readShort();
        frame.offsetX = dataInputStream.readShort();
        frame.offsetY = dataInputStream.readShort();
        refIds[i] = dataInputStream.readShort();
        byte paletteIndex = dataInputStream.readByte();
        if (imageFileName != null) paletteIndex = 0;
        // idFrom of -1 keeps every frame. Otherwise only ids from idFrom to idTo are built, but
        // every record is still read or skipped so the stream stays aligned.
        boolean isFrameToFetch = idFrom == -1 || frame.id >= idFrom && frame.id <= idTo;
        boolean isReferred = !(refIds[i] == -1);
        if (!isReferred) {
          frame.srcY = frame.srcX = 0;
          frame.width = dataInputStream.readShort();
          frame.height = dataInputStream.readShort();
          int dataLength = dataInputStream.readInt();
          if (isFrameToFetch) {
            frame.image = encodePng(frame.width, 
            	frame.height, palettes[paletteIndex], transparentColors[paletteIndex], dataInputStream, dataLength);
          } else {
        	  dataInputStream.skipBytes(dataLength);
          }
        } else {
          frame.srcX = dataInputStream.readShort();
          frame.srcY = dataInputStream.readShort();
          frame.width = dataInputStream.readShort();
          frame.height = dataInputStream.readShort();
        } 
        if (isFrameToFetch) {
          frame.parts = new short[partCount][];
          for (int k = 0; k < partCount; k++) {
            byte collisionBoxesCount;
            if ((collisionBoxesCount = dataInputStream.readByte()) > 0) {
              short[] collisionBoxes = new short[collisionBoxesCount << 2];
              int m = collisionBoxesCount;
              // Each collision box takes four shorts, which is 8 bytes, so skipping a part costs
              // count << 3 bytes.
              for (int n = 0; m > 0; n += 4) {
                collisionBoxes[n] = dataInputStream.readShort();
                collisionBoxes[n + 1] = dataInputStream.readShort();
                collisionBoxes[n + 2] = dataInputStream.readShort();
                collisionBoxes[n + 3] = dataInputStream.readShort();
                m--;
              }
              frame.parts[k] = collisionBoxes;
            } 
          }
        } else {
          for (int k = 0; k < partCount; k++) {
        	  int collisionBoxesCount = dataInputStream.readByte();
        	  dataInputStream.skipBytes(collisionBoxesCount << 3);
          }
        }
        // One byte is read and discarded, then a length byte and that many bytes are skipped.
        dataInputStream.readByte();
        dataInputStream.skipBytes(dataInputStream.readByte());
        if (isFrameToFetch) {
          this.frames[i++] = frame;
        }
      } 
      // i counts the kept frames, and refIds uses the same index, so trimming here keeps frames
      // and refIds in step.
      if(idFrom != -1){
    	  Frame[] newFrames = new Frame[i];
    	  System.arraycopy(frames, 0, newFrames, 0, i);
    	  frames = newFrames;
      }
      // References are resolved only after every frame is read, because a frame may point at an id
      // that appears later in the file.
      for (j = this.frames.length - 1; j >= 0; j--) {
	      if (frames[j] != null && refIds[j] != -1) {
	    	  Frame referredFrame = frames[indexOfId(refIds[j])];
	    	  frames[j].image = referredFrame.image;
	      } 
      }
      dataInputStream.close();
    }
    buffer = null;
    System.gc();
    return this;
  }
  
  public final void release() {
	  if(frames!=null){
		  for (int i = frames.length - 1; i >= 0; i--) {
			  frames[i].image = null;
			  if (frames[i].parts != null) {
				  for (int j = frames[i].parts.length - 1; j >= 0; j--) {
					frames[i].parts[j] = null;
				  }
				  frames[i].parts = null;
			  }
		  }
		  frames = null;
	  }
  }

  private int indexOfId(int id) {
    int i;
    // Searches from the end and stops at the first match, giving -1 when no frame has the id.
    for (i = this.frames.length - 1; i >= 0 && this.frames[i].id != id; i--);
    return i;
  }
  
  public final void drawFrame(e g, int index, int x, int y, int transform) {
    // An index outside the frames array draws nothing. Otherwise, subtracting the offsets makes
    // (x, y) the frame's anchor point rather than its top-left corner.
    if (index >= 0 && index < this.frames.length) {
      Frame frame = this.frames[index];
      x -= frame.offsetX;
      y -= frame.offsetY;
      g.a(frame.image, frame.srcX, frame.srcY, 
      	frame.width, frame.height, transform, x, y, 0);
    }
  }
}
