package tol.tarmakWars;

import sdljava.video.SDLSurface;

/**
 * A Tarmak Wars team member: its cell, facing (1 down, 2 up, 3 right, 4 left), the pixel offset
 * of a step in progress, and its moves: depl per turn, currentDepl left this turn.
 */
public class TWPlayer {

  int posX, posY;
  int direction = 1;
  int deplX, deplY;
  int depl = 5;
  int currentDepl = depl;
  int type;
  String name;
  SDLSurface face;

  public int getPosX() {
    return posX;
  }

  public void setPosX( int posX ) {
    this.posX = posX;
  }

  public int getPosY() {
    return posY;
  }

  public void setPosY( int posY ) {
    this.posY = posY;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection( int direction ) {
    this.direction = direction;
  }

  public int getDeplX() {
    return deplX;
  }

  public void setDeplX( int deplX ) {
    this.deplX = deplX;
  }

  public int getDeplY() {
    return deplY;
  }

  public void setDeplY( int deplY ) {
    this.deplY = deplY;
  }

  public int getDepl() {
    return depl;
  }

  public int getCurrentDepl() {
    return currentDepl;
  }

  public void setCurrentDepl( int currentDepl ) {
    this.currentDepl = currentDepl;
  }

  public void setType( int type ) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public SDLSurface getFace() {
    return face;
  }

  public void setFace( SDLSurface face ) {
    this.face = face;
  }
}
