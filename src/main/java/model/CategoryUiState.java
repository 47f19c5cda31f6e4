package model;

public class CategoryUiState implements java.io.Serializable {
}
